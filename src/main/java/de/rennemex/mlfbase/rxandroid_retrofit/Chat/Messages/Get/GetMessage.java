package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Get;

import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ServiceMessage;

/** One message fetched by its id. */
public class GetMessage extends ServiceMessage {
}
