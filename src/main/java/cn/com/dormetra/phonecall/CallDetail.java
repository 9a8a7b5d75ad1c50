/*
 * Mutable record of one call log entry. Each field is written by its setter and read back by its
 * getter, with no validation, defaults or derived values, so unset strings stay null and unset
 * numbers stay zero until a caller fills them in.
 */
package cn.com.dormetra.phonecall;

public final class CallDetail {
    private long id;
    private int type;
    private String countryIso;
    /**
     * Stored as a raw long; this class applies no unit or conversion to it.
     */
    private long date;
    private int duration;
    private int direction;
    private String label;
    /**
     * There is no getter for this field. setTimestamps keeps the caller's array itself rather than
     * a copy, so later changes to that array show through here.
     */
    private long[] timestamps;
    private String number;
    private String name;
    private String normalizedNumber;
    private String lookupKey;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public void setNormalizedNumber(String normalizedNumber) {
        this.normalizedNumber = normalizedNumber;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setTimestamps(long[] timestamps) {
        this.timestamps = timestamps;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
