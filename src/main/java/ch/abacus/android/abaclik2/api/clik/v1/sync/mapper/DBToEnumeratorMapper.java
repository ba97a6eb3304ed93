/*
 * Maps local Enumerator records to the API's enumeration types and models. The API model and its
 * constraints are stored on the record as JSON strings, which the shared API Gson decodes on each
 * call. A null enumerator gives null from both decoding methods.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.mapper;

import ch.abacus.android.abaclik2.api.clik.v1.ApiHelperV1;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.lib.gson.GsonUtils;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumeratorConstraints;

import com.google.gson.JsonObject;

import javax.inject.Inject;

public class DBToEnumeratorMapper {
	@Inject
	protected DaoSession daoSession;

	/**
	 * ACTIVITY_TYPE maps to SERVICE_CODE; any type not listed gives null, and a null type throws
	 * NullPointerException from the switch.
	 */
	public EnumerationType convertType(Enumerator.Type type) {
		switch (type) {
			case ACTIVITY_TYPE:
				return EnumerationType.SERVICE_CODE;
			case EXPENSE_TYPE:
				return EnumerationType.EXPENSE_TYPE;
			case ABSENCE_TYPE:
				return EnumerationType.ABSENCE_TYPE;
			case PROJECT:
				return EnumerationType.PROJECT;
			case WORK_PACKAGE:
				return EnumerationType.WORK_PACKAGE;
			case USERFIELD_DEFINITION:
				return EnumerationType.USERFIELD_DEFINITION;
			default:
				return null;
		}
	}

	public ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator toEnumerator(Enumerator enumerator) {
		if (enumerator == null) {
			return null;
		}
		// The extras string is parsed as a JSON object, and the API Enumerator is then read from
		// its "$json" member with the same Gson.
		JsonObject jsonObject = ApiHelperV1.API_GSON.fromJson(enumerator.getExtras(), JsonObject.class);
		return GsonUtils.optJsonObject(ApiHelperV1.API_GSON, jsonObject, ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator.class, "$json");
	}

	public EnumeratorConstraints getEnumeratorConstraints(Enumerator enumerator) {
		if (enumerator == null) {
			return null;
		} else {
			// The constraints string is decoded directly into EnumeratorConstraints, with no
			// wrapper member.
			return ApiHelperV1.API_GSON.fromJson(enumerator.getConstraints(), EnumeratorConstraints.class);
		}
	}

}
