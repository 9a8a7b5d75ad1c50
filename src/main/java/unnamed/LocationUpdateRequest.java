/*
 * Sends the current location to a set of groups as a GeoJSON-style point with a text description.
 * The request is built with a null listener. addParams accepts only a point with exactly two
 * coordinates.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class LocationUpdateRequest
    extends JsonRequest
{
    LocationUpdateRequest(LocationPoint location, String locDesc, Set<String> groupIds)
    {
        // No listener is passed.
        super(null);

        this.location = location;
        this.locDesc = locDesc;
        this.groupIds = groupIds;
    }

    @Override
    public final String getName()
    {
        return "pgm.group.location";
    }

    @SerializedName(value = "loc")
    private final LocationPoint location;

    @SerializedName(value = "locdesc")
    private final String locDesc;

    @SerializedName(value = "groupids")
    private final Set<String> groupIds;

    @Override
    public final boolean addParams(JsonObject info)
    {
        // A location whose list does not hold exactly two values returns false; a null location
        // throws here.
        if (location.coordinates.size() != 2) {
            return false;
        }

        addDefaultParams(info);
        return true;
    }

    @Override
    public final String getPath()
    {
        return "/cooper/loc/update";
    }

    //----------------------------------------------------------------------------------------------

    /**
     * GeoJson Point
     */
    public static final class LocationPoint
    {
        /**
         * coord1 and coord2 are stored in that order; what each one stands for is up to the
         * caller.
         */
        public LocationPoint(String type, double coord1, double coord2)
        {
            this.type = type;
            this.coordinates = new LinkedList<>();
            coordinates.add(coord1);
            coordinates.add(coord2);
        }

        @SerializedName(value = "type")
        private final String type;

        /**
         * Always built with two entries by the constructor.
         */
        @SerializedName(value = "coordinates")
        private final List<Double> coordinates;
    }
}
