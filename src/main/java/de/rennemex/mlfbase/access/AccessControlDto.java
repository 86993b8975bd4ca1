/*
 * Plain holder for a feature name, an optional article number, and whether a default is shown when
 * that article is not found.
 */
package de.rennemex.mlfbase.access;

public class AccessControlDto {
    public String articleNumber;
    public String featureName;
    public boolean shouldShowDefaultIfArticleNotFound;

    public AccessControlDto(String featureName, String articleNumber, boolean shouldShowDefaultIfArticleNotFound) {
        this.featureName = featureName;
        this.articleNumber = articleNumber;
        this.shouldShowDefaultIfArticleNotFound = shouldShowDefaultIfArticleNotFound;
    }
}
