/*
 * Gender codes as the int values the API reads: unknown 0, male 1, female 2.
 */
package com.valnezo.sdk.constant;

import com.valnezo.api.model.Gender;

public enum DTGender implements Gender {
	UNKNOWN(0), MALE(1), FEMALE(2);

	private final int value;

	DTGender(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
