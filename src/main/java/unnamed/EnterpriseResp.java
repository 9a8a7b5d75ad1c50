package unnamed;

public  class EnterpriseResp
{
    public final String getDn()
    {
        return dn;
    }

    @JsonField(value = "dn")
    private String dn;

    @JsonField(value = "count")
    private long count;

    @Override
    public String toString()
    {
        // count is quoted even though it is a long. For example, count 3 prints as count='3'.
        return "EnterpriseResp{" +
                "dn='" + dn + '\'' +
                ", count='" + count + '\'' +
                '}';
    }
}
