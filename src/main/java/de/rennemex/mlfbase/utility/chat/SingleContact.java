/*
 * An immutable value that ChatUtil builds for each contacts row: the module name, the
 * ArticleNumber value as user id, and the text of the configured name field.
 */
package de.rennemex.mlfbase.utility.chat;

/** A chat contact: its user id (the article number) and name, and the contacts module it is in. */
public class SingleContact {
    private final String featureName;
    private final String userId;
    private final String userName;

    public SingleContact(String featureName, String userId, String userName) {
        this.featureName = featureName;
        this.userId = userId;
        this.userName = userName;
    }

    public String getFeatureName() { return featureName; }

    public String getUserId() { return userId; }

    public String getUserName() { return userName; }
}
