/*
 * Builds the Gson instance used for the API models and adds polymorphic reading to it. createGson
 * returns a configured builder; the constructor builds one Gson from it, and getGson returns that
 * Gson. Three discriminator factories, one each for entries, enumerators and entry collections,
 * map wire values of the "type" member to concrete classes. A dedicated adapter handles
 * SparseIdArray. When one of the three base classes is requested, its factory parses the JSON into
 * a tree, reads the discriminator and hands the tree to the chosen class's ordinary adapter.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.handler;

import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.AbsenceType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Allowance;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Country;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.CreditCard;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Currency;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollection;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollectionType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ExpenseType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Project;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.SparseIdArray;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Trip;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripExpense;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripExpenseType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.WorkPackage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson setup of the API models. Sparse id arrays keep their ranges as arrays. Entries, enumerators and entry collections are read as the
 * subclass that their "type" member names, for example an entry with "type": "activity" as
 * {@link Activity}.
 */
public class JSON {

    /**
     * Built once in the constructor; every getGson call returns this same instance.
     */
    private Gson gson;

    public JSON() {
        gson = createGson().create();
    }

    /**
     * Each call returns a new builder with new factory instances, so configurations built from
     * separate calls share no state.
     */
    public static GsonBuilder createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(SparseIdArray.class, new SparseIdArray.Adapter())
                .registerTypeAdapterFactory(new DiscriminatorTypeAdapterFactory(Entry.class, "type")
                        .subtype(EntryType.ACTIVITY.getValue(), Activity.class)
                        .subtype(EntryType.EXPENSE.getValue(), Expense.class)
                        .subtype(EntryType.TRIP_EXPENSE.getValue(), TripExpense.class))
                .registerTypeAdapterFactory(new DiscriminatorTypeAdapterFactory(Enumerator.class, "type")
                        .subtype(EnumerationType.PROJECT.getValue(), Project.class)
                        .subtype(EnumerationType.WORK_PACKAGE.getValue(), WorkPackage.class)
                        .subtype(EnumerationType.SERVICE_CODE.getValue(), ActivityType.class)
                        .subtype(EnumerationType.ABSENCE_TYPE.getValue(), AbsenceType.class)
                        .subtype(EnumerationType.EXPENSE_TYPE.getValue(), ExpenseType.class)
                        .subtype(EnumerationType.USERFIELD_DEFINITION.getValue(), UserFieldDefinition.class)
                        .subtype(EnumerationType.CURRENCY.getValue(), Currency.class)
                        .subtype(EnumerationType.TRIP_EXPENSE_TYPE.getValue(), TripExpenseType.class)
                        .subtype(EnumerationType.ALLOWANCE.getValue(), Allowance.class)
                        .subtype(EnumerationType.COUNTRY.getValue(), Country.class)
                        .subtype(EnumerationType.CREDIT_CARD.getValue(), CreditCard.class))
                .registerTypeAdapterFactory(new DiscriminatorTypeAdapterFactory(EntryCollection.class, "type")
                        .subtype(EntryCollectionType.TRIP.getValue(), Trip.class));
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Chooses the class by a discriminator member when the base class is asked for; an unknown or
     * missing value gives the base class. Objects are written with the adapter of their runtime
     * class, so subclass members are not lost when the declared type is the base class.
     */
    private static class DiscriminatorTypeAdapterFactory implements TypeAdapterFactory {

        private final Class<?> baseType;
        private final String discriminator;
        /**
         * Maps discriminator values to classes; a value with no entry falls back to the base class
         * on read.
         */
        private final Map<String, Class<?>> subtypes = new HashMap<>();

        DiscriminatorTypeAdapterFactory(Class<?> baseType, String discriminator) {
            this.baseType = baseType;
            this.discriminator = discriminator;
        }

        /**
         * Builder-style registration that returns this for chaining; registering a value twice
         * keeps the later class, since HashMap.put replaces it.
         */
        DiscriminatorTypeAdapterFactory subtype(String value, Class<?> subtype) {
            subtypes.put(value, subtype);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
            // Matches only the exact base class. A request for a subclass such as Activity returns
            // null here, so Gson uses its normal adapter for that subclass and no discriminator
            // lookup happens.
            if (type.getRawType() != baseType) {
                return null;
            }
            final TypeAdapterFactory factory = this;
            // The JsonElement adapter lets read buffer the whole object as a tree, because the
            // discriminator may come after other members and the stream cannot be rewound.
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            // getDelegateAdapter skips this factory. Asking gson.getAdapter for the base type here
            // would return this same adapter again and recurse without end.
            final TypeAdapter<T> baseAdapter = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    // Chooses the adapter by runtime class: an exact base instance uses the base
                    // delegate, and anything else uses the adapter of its own class. An Activity
                    // declared as Entry is therefore written with its Activity fields.
                    final TypeAdapter<Object> adapter = value.getClass() == baseType
                            ? (TypeAdapter<Object>) baseAdapter
                            : (TypeAdapter<Object>) gson.getDelegateAdapter(factory, TypeToken.get(value.getClass()));
                    adapter.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    final JsonElement element = elementAdapter.read(in);
                    if (element == null || element.isJsonNull()) {
                        return null;
                    }
                    // Stays null when the element is not an object, lacks the member, or holds a
                    // non-primitive or unmapped value; each of these cases reads through the base
                    // class.
                    Class<?> subtype = null;
                    if (element.isJsonObject()) {
                        final JsonElement value = element.getAsJsonObject().get(discriminator);
                        if (value != null && value.isJsonPrimitive()) {
                            // getAsString turns any primitive into text, so a numeric
                            // discriminator 3 is looked up as "3".
                            subtype = subtypes.get(value.getAsString());
                        }
                    }
                    if (subtype == null) {
                        return baseAdapter.fromJsonTree(element);
                    }
                    // The tree is already parsed, so fromJsonTree converts it without touching the
                    // reader again. The cast is unchecked and relies on each registered class
                    // being a subclass of the base type.
                    return (T) gson.getDelegateAdapter(factory, TypeToken.get(subtype)).fromJsonTree(element);
                }
            };
        }
    }
}
