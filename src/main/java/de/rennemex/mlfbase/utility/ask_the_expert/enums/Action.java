/*
 * An enum of message actions with a lenient parser from text.
 */
package de.rennemex.mlfbase.utility.ask_the_expert.enums;

/** What a survey push asks the open ask-the-expert screen to do with a message. */
public enum Action {
    None,
    Add,
    Update,
    Delete;

    /** The action whose name matches, ignoring case; None for anything else. */
    public static Action fromString(String value) {
        // A null or unknown value matches no name. For example, "update" gives Update and "move"
        // gives None.
        for (Action action : values()) {
            if (action.name().equalsIgnoreCase(value)) {
                return action;
            }
        }
        return None;
    }
}
