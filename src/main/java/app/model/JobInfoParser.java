package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  JobInfo Parser
 *
 */
public class JobInfoParser {

    /**
     *  decode JSONObject to job info
     * @param json_JobInfo input
     * @return JobInfo
     * @throws JSONException
     */
    public static JobInfo parseJobInfo(JSONObject json_JobInfo) throws JSONException {
        if (json_JobInfo == null) {
            return null;
        }

        // JobInfo
        final JobInfo jobInfo = (JobInfo) DealParser.parseDeal(json_JobInfo, new JobInfo());

        jobInfo.setRank(JsonOpt.optInt(json_JobInfo, "kind"));
        jobInfo.setKind(JsonOpt.optString(json_JobInfo, "jobTitle")); // 职位
        jobInfo.setCompany(JsonOpt.optString(json_JobInfo, "company")); // 公司
        jobInfo.setSalary(JsonOpt.optString(json_JobInfo, "salary")); // 薪酬
        // Headcount comes from the "totalNumber" key.
        jobInfo.setHeadcount(JsonOpt.optString(json_JobInfo, "totalNumber")); // 人数
        jobInfo.setJobAddress(JsonOpt.optString(json_JobInfo, "jobAddress")); // 工作地点
        jobInfo.setEducation(JsonOpt.optString(json_JobInfo, "education")); // 学历
        jobInfo.setExperience(JsonOpt.optString(json_JobInfo, "experience")); // 经验

        return jobInfo;
    }
}
