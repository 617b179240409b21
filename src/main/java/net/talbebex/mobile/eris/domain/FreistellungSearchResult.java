/*
 * Holds one search hit and carries it between Android components as a Parcelable. The constructor
 * fills five immutable fields. writeToParcel writes them in a fixed order, and CREATOR reads them
 * back in that same order.
 */
package net.talbebex.mobile.eris.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One release ("Freistellung") that the search service found.
 */
public class FreistellungSearchResult implements Parcelable {

    /**
     * Boxed rather than int, so the quantity can be null; writeValue and readValue keep that null
     * across a parcel.
     */
    private final Integer quantity;
    private final String containerType;
    private final String depotOwner;
    private final String validFrom;
    private final String validTo;

    public FreistellungSearchResult(Integer quantity, String containerType, String depotOwner, String validFrom,
            String validTo) {
        this.quantity = quantity;
        this.containerType = containerType;
        this.depotOwner = depotOwner;
        this.validFrom = validFrom;
        this.validTo = validTo;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getContainerType() {
        return containerType;
    }

    public String getDepotOwner() {
        return depotOwner;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel exactly, because a parcel
        // holds only positions and no names.
        dest.writeValue(quantity);
        dest.writeString(containerType);
        dest.writeString(depotOwner);
        dest.writeString(validFrom);
        dest.writeString(validTo);
    }

    public static final Creator<FreistellungSearchResult> CREATOR = new Creator<FreistellungSearchResult>() {
        @Override
        public FreistellungSearchResult createFromParcel(Parcel in) {
            // writeValue tags the Integer with its type, so readValue yields an Integer, or null,
            // that the cast accepts.
            return new FreistellungSearchResult((Integer) in.readValue(Integer.class.getClassLoader()),
                in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public FreistellungSearchResult[] newArray(int size) {
            return new FreistellungSearchResult[size];
        }
    };
}
