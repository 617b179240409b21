/*
 * Models a stored or unstored search query that can be passed through a parcel. The terminal,
 * reference and unit number are fixed at construction. The id and the last-update time can change
 * through their setters. writeToParcel and CREATOR move all five values in the same order.
 */
package net.talbebex.mobile.eris.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search for releases at a terminal by reference and/or unit number, as the history stores it.
 * The id is null until the request is stored.
 */
public class SearchRequest implements Parcelable {

    /**
     * Not final: setId can set it once the request has been saved.
     */
    private Long id;
    private final String terminal;
    private final String reference;
    private final String unitnumber;
    /**
     * Boxed, so it may be null; setLastUpdated replaces it.
     */
    private Long lastUpdated;

    public SearchRequest(Long id, String terminal, String reference, String unitnumber, Long lastUpdated) {
        this.id = id;
        this.terminal = terminal;
        this.reference = reference;
        this.unitnumber = unitnumber;
        this.lastUpdated = lastUpdated;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getReference() {
        return reference;
    }

    public String getUnitnumber() {
        return unitnumber;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both Long fields go through writeValue rather than writeLong, so a null id or time
        // survives the parcel instead of failing on unboxing.
        dest.writeValue(id);
        dest.writeString(terminal);
        dest.writeString(reference);
        dest.writeString(unitnumber);
        dest.writeValue(lastUpdated);
    }

    public static final Creator<SearchRequest> CREATOR = new Creator<SearchRequest>() {
        @Override
        public SearchRequest createFromParcel(Parcel in) {
            // One loader serves both readValue calls, since both values were written as Long.
            ClassLoader loader = Long.class.getClassLoader();
            return new SearchRequest((Long) in.readValue(loader), in.readString(), in.readString(), in.readString(),
                (Long) in.readValue(loader));
        }

        @Override
        public SearchRequest[] newArray(int size) {
            return new SearchRequest[size];
        }
    };
}
