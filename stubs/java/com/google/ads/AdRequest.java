package com.google.ads;

/**
 * Stand-in for the ad service's request: carries nothing, as no ad service is reached.
 */
public class AdRequest {
}
