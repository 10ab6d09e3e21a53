/*
 * Exposes one public constant holding the developer key string for YouTube API calls.
 */
package com.alvemex.edutube.Youtube;

/**
 * ApiKey contains the YouTube developer key.
 */
public class ApiKey {
    public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
}
