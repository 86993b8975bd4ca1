/*
 * Provides stateless string builders for service URLs. Ids and search terms are URI-encoded;
 * widths and heights are written as plain integers.
 */
package de.rennemex.mlfbase.utility;

import android.net.Uri;

/** URLs of the PE services: images ({@code <ImageService>?ImageId=<id>&Width=<w>&Height=<h>}) and article lookups. */
public class PEModulesUrlHelper {

    public static String getImageUrlForPEImageService(String imageService, String imageId, int width, int height) {
        return imageService + "?ImageId=" + Uri.encode(imageId) + "&Width=" + width + "&Height=" + height;
    }

    /** The query of an image URL, which the image check sends to the cache service. */
    public static String getQueryFromPEImageServiceUrl(String url) {
        int index = url.indexOf('?');
        // Everything after the first '?': "<svc>?ImageId=a&Width=1" gives "ImageId=a&Width=1", and
        // a URL without '?' gives "".
        return index < 0 ? "" : url.substring(index + 1);
    }

    /** The PE article service's lookup of the articles with an EAN. */
    public static String GetArticle(String peApiUrl, String ean) {
        // "x/api" and "x/api/" both give "x/api/GetArticle?Ean=..."; the EAN is URI-encoded.
        return peApiUrl + (peApiUrl.endsWith("/") ? "" : "/") + "GetArticle?Ean=" + Uri.encode(ean);
    }

    /** The PE article service's lookup of the articles with an article number. */
    public static String GetAllArticlesByArticleNumber(String peApiUrl, String articleNumber) {
        return peApiUrl + (peApiUrl.endsWith("/") ? "" : "/") + "GetAllArticlesByArticleNumber?ArticleNumber=" + Uri.encode(articleNumber);
    }
}
