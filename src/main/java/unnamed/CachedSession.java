/*
 * Serializable record of a session: an id, a name, and a last-use time and expiry time as epoch
 * milliseconds. The id constructor sets the expiry to one day ahead, while the no-argument
 * constructor leaves it at zero.
 */
package unnamed;

import java.io.Serializable;

public final class CachedSession implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -1902429072458223894L;

    private String id;
    private String name;
    private long lastUseTime;
    /** 过期时间. */
    private long expiryTime;

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final long getExpiryTime() {
        return expiryTime;
    }

    public final void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public CachedSession() {
    }

    public CachedSession(String id) {
        this.id = id;
        // 24*60*60 is computed as int, and multiplying by 1000L makes the product long: 86,400,000
        // ms.
        expiryTime = 24 * 60 * 60 * 1000L + System.currentTimeMillis(); // one day later
    }

    public final long getLastUseTime() {
        return lastUseTime;
    }

    public final void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }
}
