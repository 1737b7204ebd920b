package com.elvalio.itelmobiledialer.ims;

/**
 * Type of SendMessageActivity's dialogController field, which the screen never sets or uses.
 */
final class DialogController {
}
