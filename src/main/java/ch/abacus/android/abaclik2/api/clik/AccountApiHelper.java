package ch.abacus.android.abaclik2.api.clik;

import android.content.Context;

import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.lib.annotation.RequireConstructor;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

@RequireConstructor(params = Long.class)
public abstract class AccountApiHelper {

	/**
	 * Each flag occupies its own bit so flags can be combined with |, e.g.
	 * VALIDATION_SAVE_RESULT_TO_DATABASE | VALIDATION_FOR_UPLOAD = 1 | 4 = 5.
	 */
	public static final int VALIDATION_SAVE_RESULT_TO_DATABASE = 1;
	//When using this flag, the performed deferrable validations are skipped
	public static final int VALIDATION_SKIP_DEFERRABLE_VALIDATIONS = 1 << 1;
	public static final int VALIDATION_FOR_UPLOAD = 1 << 2;

	protected final Long accountId;

	/**
	 * The account id is stored without a null check.
	 */
	public AccountApiHelper(Long accountId){
		this.accountId = accountId;
	}

	public abstract void init();

	public Long getAccountId(){ return accountId; }

	public abstract CharSequence getPropertyTranslation(Context context, String propertyName);

	public abstract ValidationResult validate(Context context, Item item, int flags);
	public abstract ValidationResult validate(Context context, Item item, List<ItemProperty> updatedProperties, int flags);
	/**
	 * This method calls explicit the validation for the provided updated properties of the defined item
	 *
	 * @param resultHolder any properties which are validated in this method will be added to the validation resultHolder
	 */
	public abstract void validate(Item item, List<ItemProperty> updatedProperties, final int flags, ValidationResult resultHolder);
	/**
	 * This method provides the names of ItemProperties of the structure definition
	 * as keys. These keys corresponds to related property names as provided in the
	 * item methods. All values specified in the mapping are ItemProperty name.
	 *
	 * Quick example: The translations for one item defines the property with short
	 * name AA this might be represented in the Item#getName() Method while also in
	 * ItemProperties the name might be 'Alias'. The key Alias refers to the mapping.
	 *
	 * @return mapping to ItemProperty names
	 */
	public abstract Map<String, String> getItemPropertyMapping();

	/**
	 * @return the item properties which can not be overriden (as map to keys of an item properties)
	 */
	public abstract ItemManager.ConstraintMap getItemConstraints(Item item);

	public abstract boolean isTimeSpanType(Enumerator anEnum);

	/**
	 * getItemPropertyMapping() is called on every lookup and must not return null, or this throws
	 * a NullPointerException.
	 */
	public CharSequence getItemPropertyTranslation(Context context, String propertyName){
		//try to get the mapped item property name
		String mappedName = getItemPropertyMapping().get(propertyName);
		// Only keys present in the mapping are translated, and the mapped name is passed on rather
		// than the original one. Unmapped names come back unchanged, so callers always get a
		// displayable text.
		if(mappedName != null){
			//propertyName is translatable
			return getPropertyTranslation(context, mappedName);
		}else{
			//can not translate the property name. Skipping
			return propertyName;
		}
	}


	public abstract void appendValidationErrorMessage(Context context, StringBuilder sb, Collection<SchemaViolation> exceptions);
}
