/*
 * Stand-in for the autoimageslider library (not served by any registry here): the page transition
 * choice. SliderView stores it; the stand-in changes pages without a transition animation.
 */
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    /**
     * Only one choice; the library defines many more.
     */
    SIMPLETRANSFORMATION
}
