package de.rennemex.mlfbase.utility;

/** Why an image could not be loaded. */
public class FailReason {
}
