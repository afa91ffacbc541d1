// Stand-in for the RongIM SDK's io.rong.message.ContactNotificationMessage (the real SDK can't be
// had here): a friend-request notice. The app only tests for this type.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Empty here, while the SDK's ContactNotificationMessage carries the request's operation, users
 * and message.
 */
public class ContactNotificationMessage extends MessageContent {
}
