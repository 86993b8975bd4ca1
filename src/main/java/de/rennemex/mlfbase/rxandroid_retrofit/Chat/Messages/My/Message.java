package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My;

import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ServiceMessage;

/** A message the user sent or received. */
public class Message extends ServiceMessage {
}
