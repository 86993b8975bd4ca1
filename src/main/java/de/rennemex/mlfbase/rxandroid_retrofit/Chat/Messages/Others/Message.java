package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others;

import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ServiceMessage;

/** A message another user sent to the user. */
public class Message extends ServiceMessage {
}
