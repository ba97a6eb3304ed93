/*
 * Converts locally stored Enumerator rows into the generated API model types. convertType maps
 * each internal enumerator type to its API enumeration type. toEnumerator and
 * getEnumeratorConstraints each parse a JSON string column from the row using the shared
 * ApiHelperV2.API_GSON instance. Both return null for a null row. The injected daoSession field is
 * not read by any of these methods.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper;

import ch.abacus.android.abaclik2.api.clik.v2_1.ApiHelperV2;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.lib.gson.GsonUtils;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumeratorConstraints;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import javax.inject.Inject;

public class DBToEnumeratorMapper {

  @Inject
  protected DaoSession daoSession;

  /**
   * Converts internal type (non public API type) to API Type.
   *
   * @param type below internal type
   * @return ApiType
   */
  public EnumerationType convertType(final Enumerator.Type type) {
    // A null type throws NullPointerException here, because Java switches on enums cannot take
    // null. Some mappings rename the value: ACTIVITY_TYPE becomes SERVICE_CODE, TARIFF becomes
    // ALLOWANCE and PAYMENT_MEDIUM becomes CREDIT_CARD.
    switch (type) {
      case ACTIVITY_TYPE:
        return EnumerationType.SERVICE_CODE;
      case EXPENSE_TYPE:
        return EnumerationType.EXPENSE_TYPE;
      case TRIP_EXPENSE_TYPE:
        return EnumerationType.TRIP_EXPENSE_TYPE;
      case ABSENCE_TYPE:
        return EnumerationType.ABSENCE_TYPE;
      case PROJECT:
        return EnumerationType.PROJECT;
      case WORK_PACKAGE:
        return EnumerationType.WORK_PACKAGE;
      case USERFIELD_DEFINITION:
        return EnumerationType.USERFIELD_DEFINITION;
      case TARIFF:
        return EnumerationType.ALLOWANCE;
      case COUNTRY:
        return EnumerationType.COUNTRY;
      case PAYMENT_MEDIUM:
        return EnumerationType.CREDIT_CARD;
      // Any Enumerator.Type not listed above returns null, so callers must handle a missing API
      // type.
      default:
        return null;
    }
  }

  /**
   * Converts to an {@link ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator}
   *
   * @param enumerator db enumertor
   * @return public api enumerator
   */
  public ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator toEnumerator(final Enumerator enumerator) {
    if (enumerator == null) {
      return null;
    }

    final Gson gson = ApiHelperV2.API_GSON;
    // The extras string is first parsed into a generic JsonObject. If extras is null, Gson returns
    // null here.
    final JsonObject jsonObject = gson.fromJson(enumerator.getExtras(), JsonObject.class);
    // The helper is given the key "$json" and the generated Enumerator class, and builds the API
    // enumerator from that part of the extras object.
    return GsonUtils.optJsonObject(gson, jsonObject, ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator.class, "$json");
  }

  public EnumeratorConstraints getEnumeratorConstraints(final Enumerator enumerator) {
    if (enumerator == null) {
      return null;
    }

    // Deserializes the constraints column directly. A null constraints string makes Gson return
    // null.
    return ApiHelperV2.API_GSON.fromJson(enumerator.getConstraints(), EnumeratorConstraints.class);
  }
}
