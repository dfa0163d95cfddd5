package com.wa.sdk.social.model;

/**
 * One photo of a {@link WASharePhotoContent}.
 */
public class WASharePhoto {
}
