/*
 * A Deal with extra job fields: kind, company, salary, headcount, jobAddress, education and
 * experience, all strings kept as received, plus an int rank. JobInfoParser fills the Deal part
 * through DealParser and then sets these fields.
 */
package app.model;

/**
 *  招聘信息
 *
 */
public class JobInfo extends Deal {

    /**
     * JobInfoParser fills this from the JSON key kind.
     */
    private int rank;
    /**
     * JobInfoParser fills this from the JSON key jobTitle, not kind.
     */
    private String kind; // 职位
    private String company; // 公司
    private String salary; // 薪酬
    /**
     * A string rather than a number, read from the key totalNumber.
     */
    private String headcount; // 人数
    private String jobAddress; // 工作地点
    private String education; // 学历
    private String experience; // 经验

    public JobInfo() {
    }

    public String getKind() {
        return kind;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getHeadcount() {
        return headcount;
    }

    public void setHeadcount(String headcount) {
        this.headcount = headcount;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public void setJobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

    public String getEducation() {
        return education;
    }

    public String getExperience() {
        return experience;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    @Override
    public String toString() {
        // Prints only the id inherited from Deal, e.g. 【12】.
        return  "【" + this.id + "】";
    }
}
