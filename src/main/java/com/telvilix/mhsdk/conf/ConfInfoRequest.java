/*
 * GET request for conference details whose path lists the wanted sections as repeated param query
 * values. GENERAL is always requested, and MEMBERS, SPS and AFS are added by constructor flags.
 * The class extends GetRequest rather than ConfRequest, so it sets the PGM category itself.
 */
package com.telvilix.mhsdk.conf;

import unnamed.GetRequest;
import unnamed.RequestCategory;
import unnamed.ResponseListener;

/**
 * 查询会议详情的请求。
 *
 */
final class ConfInfoRequest extends GetRequest {
    private final String confId;
    private final boolean includeGeneral;
    private final boolean includeMembers;
    private final boolean includeSps;
    private final boolean includeAfs;

    ConfInfoRequest(String confId, boolean includeMembers, boolean includeSps, boolean includeAfs, ResponseListener l) {
        super(l);
        this.confId = confId;
        // Fixed to true, so every path carries at least param=GENERAL and the query string is
        // never empty.
        this.includeGeneral = true;
        this.includeMembers = includeMembers;
        this.includeSps = includeSps;
        this.includeAfs = includeAfs;
    }

    @Override
    public final String getName() {
        return "pgm.conf.info";
    }

    @Override
    public final RequestCategory getCategory() {
        // 所有会议相关请求放到 pgm
        return RequestCategory.PGM;
    }

    /**
     * 标题，基本信息
     * 成员
     * 发言人
     * 申请人
     *
     * @return 根据「感兴趣的字段」组拼 param 请求参数后的路径
     */
    @Override
    public final String getPath() {

        // With members and SPS for conference 42, this builds
        // "/cxf/confs3/42?param=GENERAL&param=MEMBERS&param=SPS".
        String path = "/cxf/confs3/" + confId;

        String param = "";

        if (includeGeneral) {
            param += "&param=" + "GENERAL";
        }
        if (includeMembers) {
            param += "&param=" + "MEMBERS";
        }
        if (includeSps) {
            param += "&param=" + "SPS";
        }
        if (includeAfs) {
            param += "&param=" + "AFS";
        }

        if (param.length() > 0) {

            // Each section is appended with a leading '&'. Dropping the first one and prefixing
            // '?' turns "&param=GENERAL&param=AFS" into "?param=GENERAL&param=AFS".
            param = "?" + param.substring(1);

            path += param;
        }

        return path;
    }

}
