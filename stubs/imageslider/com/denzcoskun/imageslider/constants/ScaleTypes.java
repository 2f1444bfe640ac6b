// Stand-in for the image slider library (not served by the registries here): see README.
package com.denzcoskun.imageslider.constants;

/** How a slide's image is fitted into the slider. */
public enum ScaleTypes {
    CENTER_INSIDE
}
