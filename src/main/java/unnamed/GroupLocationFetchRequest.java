/*
 * Fetches the last locations reported in a group and reads the reply into LocationResp. Both the
 * group id and the watch value are required. LocationResp holds the group id and a list of
 * LocationItem. Each item has a cooperaction string, an id, a time and a LocationDetail, which
 * pairs a Coordinates holder with a description. Coordinates wraps the number list exactly as the
 * server sends it.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class GroupLocationFetchRequest
    extends AbstractGroupRequest
{
    @Override
    public final String getName()
    {
        return "pgm.group.location";
    }

    @Override
    public final String getPath()
    {
        return "/group/location/fetch";
    }

    GroupLocationFetchRequest(String groupId, String watch, ResponseListener listener)
    {
        super(listener);

        this.groupId = groupId;
        // watch is a string, not a boolean; GroupOps passes "false".
        this.watch = watch;
    }

    @SerializedName(value = "groupid")
    private final String groupId;

    @SerializedName(value = "watch")
    private final String watch;

    @Override
    public final boolean addParams(JsonObject info)
    {
        // Both values must be non-empty. For example, watch "" with a valid group id returns
        // false.
        if (!StringUtils.isEmpty(this.groupId) && !StringUtils.isEmpty(this.watch)) {
            addDefaultParams(info);
            return true;
        }
        return false;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * 位置信息返回结果
     */
    public static class LocationResp
    {
        public final String getGroupId()
        {
            return groupId;
        }

        public final List<LocationItem> getLocations()
        {
            return locations;
        }

        @SerializedName(value = "groupid")
        private String groupId;

        /**
         * Stays null when the response has no locations key.
         */
        @SerializedName(value = "locations")
        private List<LocationItem> locations;

        public static final class LocationItem
        {
            public final String getCooperAction()
            {
                return cooperAction;
            }

            public final String getId()
            {
                return id;
            }

            public final String getTime()
            {
                return time;
            }

            public final LocationDetail getLocation()
            {
                return location;
            }

            @SerializedName(value = "cooperaction")
            private String cooperAction;

            @SerializedName(value = "id")
            private String id;

            /**
             * time is kept as the raw string and is not parsed here.
             */
            @SerializedName(value = "time")
            private String time;

            @SerializedName(value = "location")
            private LocationDetail location;

            public static final class LocationDetail
            {
                public final Coordinates getLoc()
                {
                    return loc;
                }

                public final String getDesc()
                {
                    return desc;
                }

                /**
                 * loc is an object wrapping the coordinates list, not the list itself.
                 */
                @SerializedName(value = "loc")
                private Coordinates loc;

                @SerializedName(value = "desc")
                private String desc;

                public static final class Coordinates
                {
                    @SerializedName(value = "coordinates")
                    private List<Double> coordinates;

                    /**
                     * Neither the length nor the order of this list is checked here.
                     */
                    public final List<Double> getCoordinates()
                    {
                        return coordinates;
                    }
                }
            }
        }
    }

}
