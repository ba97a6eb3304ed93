/*
 * Describes a payment card on top of the inherited enumerator data: a card scheme, the card number
 * as text, and a currency. The nested enum maps each scheme to its lowercase JSON string, and its
 * Adapter, attached by @JsonAdapter, makes Gson read and write that string rather than the
 * constant name. Fields have getters, void setters and chaining methods; equals, hashCode and
 * toString cover the three fields and then the parent.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

/**
 * Payment card.
 */
public class CreditCard extends Enumerator {
  /**
   * Card scheme.
   */
  @JsonAdapter(CardTypeEnum.Adapter.class)
  public enum CardTypeEnum {
    
    MASTERCARD("mastercard"),
    
    VISA("visa"),
    
    DINER("diner"),
    
    AMERICANEXPRESS("americanexpress");

    /**
     * The JSON spelling of the constant; toString returns it too, so printing VISA shows visa.
     */
    private String value;

    CardTypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Matches the exact, case-sensitive wire value. An unknown or null input returns null.
     */
    public static CardTypeEnum fromValue(String input) {
      // Scans the four constants in declaration order, so the input americanexpress matches on the
      // fourth comparison.
      for (CardTypeEnum b : CardTypeEnum.values()) {
        if (String.valueOf(b.value).equals(input)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<CardTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final CardTypeEnum enumeration) throws IOException {
        // Writes the lowercase value, so CardTypeEnum.DINER becomes the JSON string diner.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public CardTypeEnum read(final JsonReader jsonReader) throws IOException {
        // An unrecognised string such as maestro becomes null through fromValue instead of raising
        // an error, so cardType ends up null.
        return CardTypeEnum.fromValue(String.valueOf(jsonReader.nextString()));
      }
    }
  }

  
  @SerializedName("cardType")
  private CardTypeEnum cardType = null;

  /**
   * Held as a String, so leading zeros and any separators are kept exactly as received.
   */
  @SerializedName("cardNumber")
  private String cardNumber = null;

  @SerializedName("currency")
  private String currency = null;

  /**
   * Get cardType
   * @return cardType
  **/
  public CardTypeEnum getCardType() {
    return cardType;
  }

  public void setCardType(CardTypeEnum cardType) {
    this.cardType = cardType;
  }

  public CreditCard cardType(CardTypeEnum cardType) {
    this.cardType = cardType;
    return this;
  }

  /**
   * Get cardNumber
   * @return cardNumber
  **/
  public String getCardNumber() {
    return cardNumber;
  }

  public void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

  public CreditCard cardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
    return this;
  }

  /**
   * Get currency
   * @return currency
  **/
  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public CreditCard currency(String currency) {
    this.currency = currency;
    return this;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CreditCard creditCard = (CreditCard) o;
    // The enum field compares by identity through Objects.equals; super.equals runs only after all
    // three of the class's own fields match.
    return Objects.equals(this.cardType, creditCard.cardType) &&
        Objects.equals(this.cardNumber, creditCard.cardNumber) &&
        Objects.equals(this.currency, creditCard.currency) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals plus super.hashCode().
    return Objects.hash(cardType, cardNumber, currency, super.hashCode());
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CreditCard {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    // toIndentedString calls the enum's toString, so the scheme prints by its JSON value, not its
    // constant name.
    sb.append("    cardType: ").append(toIndentedString(cardType)).append("\n");
    sb.append("    cardNumber: ").append(toIndentedString(cardNumber)).append("\n");
    sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
