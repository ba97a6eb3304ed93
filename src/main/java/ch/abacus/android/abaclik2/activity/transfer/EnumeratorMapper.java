/*
 * Turns import DTOs into new Enumerator entities. map and mapLink each create a fresh Enumerator
 * and run link. link resolves the referenced account through AccountMapper and AccountLoader,
 * copies the plain fields, and derives the value unit code from the format flags and the type. The
 * describe overloads render label and type for log and warning texts.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.data.Unit;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EnumeratorMapper {

	/**
	 * Bit masks tested against valueFormatFlags: 65536 is bit 16 and 131072 is bit 17.
	 */
	private static final int    VALUE_FORMAT_FLAG_DURATION = 65536;
	private static final int    VALUE_FORMAT_FLAG_MONETARY = 131072;
	private static final String VALUE_UNIT_MONETARY        = "money";

	/**
	 * Types that get unit _1 when neither the duration bit nor the monetary bit is set.
	 */
	private static final Set<Integer> TYPES_WITH_UNIT_1 = new TreeSet<Integer>(Arrays.asList(Enumerator.Type.ABSENCE_TYPE.id,
			Enumerator.Type.ACTIVITY_TYPE.id, Enumerator.Type.EXPENSE_TYPE.id));

	@Inject
	AccountMapper        accountMapper;

	@Inject
	AccountLoader        accountLoader;

	public String describe(Enumerator e) {
		return String.format("enumerator '%s' (%d)", e.getLabel(), e.getType());
	}

	public String describe(DataImport.EnumeratorDto dto) {
		return String.format("enumerator '%s' (%d)", dto.label, dto.type);
	}

	private void link(final DataImport.EnumeratorLinkDto dto, final Enumerator enumerator) {
		if (dto.account != null) {
			enumerator.setAccount(accountLoader.requireAccount(accountMapper.mapLink(dto.account)));
		}
		enumerator.setDeleted(dto.deleted);
		enumerator.setGlobalId(dto.globalId);
		enumerator.setLabel(dto.label);
		enumerator.setSubType(dto.subType);
		enumerator.setType(dto.type);

		// value unit code
		if ((dto.valueFormatFlags & VALUE_FORMAT_FLAG_DURATION) != 0) {
			// Duration is tested first, so flags with both bits set (196608) yield unit H.
			enumerator.setValueUnitCode(Unit.Type.H.code);
		} else if ((dto.valueFormatFlags & VALUE_FORMAT_FLAG_MONETARY) != 0) {
			enumerator.setValueUnitCode(Unit.Type.CURRENCY.code);
		} else {
			// With neither bit set, types outside this set leave the value unit code at whatever a
			// new Enumerator holds.
			if (TYPES_WITH_UNIT_1.contains(dto.type)) {
				enumerator.setValueUnitCode(Unit.Type._1.code);
			}
		}
		// expense types without value unit default to the monetary value unit
		if (dto.type == Enumerator.Type.EXPENSE_TYPE.id && dto.valueUnit == null) {
			enumerator.setValueUnitDescriptiveName(VALUE_UNIT_MONETARY);
		} else {
			// Every other case copies valueUnit unchanged, null included, and this covers expense
			// types that carry their own unit.
			enumerator.setValueUnitDescriptiveName(dto.valueUnit);
		}
	}

	public Enumerator map(DataImport.EnumeratorDto dto) {
		Enumerator enumerator = new Enumerator();
		link(dto, enumerator);
		return enumerator;
	}

	public Enumerator mapLink(DataImport.EnumeratorLinkDto dto) {
		Enumerator enumerator = new Enumerator();
		link(dto, enumerator);
		return enumerator;
	}

}
