/*
 * Describes a layout as a list of property names and offers an enum that ties each known property
 * to its JSON name, so strings from the list can be turned into constants.
 */
package ch.abacus.android.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity class representing an user-configurable layout.
 */
public class LayoutConfig {

	public enum Property {

		@SerializedName("account")        ACCOUNT,
		@SerializedName("project")        PROJECT,
		@SerializedName("workPackage")    WORK_PACKAGE,
		@SerializedName("activityType")   ACTIVITY_TYPE,
		@SerializedName("expenseType")    EXPENSE_TYPE,
		@SerializedName("attachments")    ATTACHMENTS,
		@SerializedName("barcode")        BARCODE,
		@SerializedName("unitPrice")      UNIT_PRICE,
		@SerializedName("quantity")       QUANTITY,
		@SerializedName("amount")         AMOUNT,
		@SerializedName("paymentMedium")  PAYMENT_MEDIUM,
		@SerializedName("taxIdentifier")  TAX_IDENTIFIER,
		@SerializedName("dateTime")       DATE_TIME,
		@SerializedName("location")       LOCATION,
		@SerializedName("folder")         FOLDER,
		@SerializedName("bewirtung")      BEWIRTUNG,
		@SerializedName("signature")      SIGNATURE,
		@SerializedName("comment")        COMMENT,
		@SerializedName("internalText")   INTERNAL_TEXT,
		@SerializedName("externalText")   EXTERNAL_TEXT;


		private final String value;

		/**
		 * Reads the JSON name from the constant's own SerializedName annotation by reflection, so
		 * Gson's name and getValue cannot diverge; a missing field is wrapped in
		 * IllegalStateException.
		 */
		Property() {

			try {

				value = getClass().getField(name()).getAnnotation(SerializedName.class).value();

			} catch (NoSuchFieldException ex) {

				throw new IllegalStateException(ex);

			}

		}

		public String getValue() {

            return value;

        }

		/**
		 * Linear scan over all constants; unknown strings and null give null. Example: workPackage
		 * yields WORK_PACKAGE.
		 */
		public static Property forValue(String property) {

			for (Property value : values()) {

				if (value.value.equals(property)) {

					return value;

				}

			}

			return null;

		}

	}


	/**
	 * Kept as raw strings, so names without a matching constant survive deserialization; forValue
	 * maps them to constants and gives null for unknown ones.
	 */
	@SerializedName("properties")
	public List<String> properties = new ArrayList<>();

}
