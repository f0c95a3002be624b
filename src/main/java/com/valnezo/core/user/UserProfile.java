package com.valnezo.core.user;

/**
 * Free-form profile data the host attaches to a User.
 */
public class UserProfile {
}
