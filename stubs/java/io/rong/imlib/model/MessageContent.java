// Stand-in for the RongIM SDK's io.rong.imlib.model.MessageContent (the real SDK can't be had
// here): the base of the message kinds in io.rong.message.
package io.rong.imlib.model;

/**
 * Has no encode method here, unlike the SDK's MessageContent, whose kinds must serialize
 * themselves.
 */
public abstract class MessageContent {
}
