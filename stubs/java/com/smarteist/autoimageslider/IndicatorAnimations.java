/*
 * Stand-in for the autoimageslider library (not served by any registry here): the indicator
 * animation choice. SliderView stores it; the stand-in draws no indicator.
 */
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    /**
     * Only WORM; the library defines many more.
     */
    WORM
}
