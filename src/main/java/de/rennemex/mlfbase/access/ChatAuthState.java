/*
 * Outcomes of the chat authentication check that decide whether a feature opens.
 */
package de.rennemex.mlfbase.access;

public enum ChatAuthState {
    Valid,
    ChatIsNotEnabled,
    UserNotLogged,
    UserLoggedOtherPersonList
}
