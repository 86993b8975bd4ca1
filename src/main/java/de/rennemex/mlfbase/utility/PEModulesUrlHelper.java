package de.rennemex.mlfbase.utility;

import android.net.Uri;

/** URLs of the PE image service: {@code <ImageService>?ImageId=<id>&Width=<w>&Height=<h>}. */
public class PEModulesUrlHelper {

    public static String getImageUrlForPEImageService(String imageService, String imageId, int width, int height) {
        return imageService + "?ImageId=" + Uri.encode(imageId) + "&Width=" + width + "&Height=" + height;
    }

    /** The query of an image URL, which the image check sends to the cache service. */
    public static String getQueryFromPEImageServiceUrl(String url) {
        int index = url.indexOf('?');
        return index < 0 ? "" : url.substring(index + 1);
    }
}
