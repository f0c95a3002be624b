package com.valnezo.api.model;

/**
 * A user's gender as the auth API sends it.
 */
public interface Gender {
	int getValue();
}
