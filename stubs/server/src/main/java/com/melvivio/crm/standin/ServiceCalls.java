/*
 * Stand-in for the company's ERP service (not the real one, which can't be had) and the CRM's
 * service timeline (J19). The ERP calls (api/ERP/*, api/FileUploading/*) log in with value,
 * value1 and value2 and take their arguments as value3, value4 ...; they answer {"Data": ...}.
 * The data file's "erp" holds the job cards (one row per job card detail, SrvJCDetID, with the
 * job card's SrvJCID, its machine order and its customer), the service and installation reports,
 * the preventive maintenance (PM) rows, major parts, problem and sub-problem types and the report
 * documents (their bytes base64 in memory). Reports change their job card row (status, dates,
 * readings). The service timeline ("service_timeline") is a CRM call: /service/report/timeline/add
 * and get/meta trigger service_timeline. Report documents are fetched from the ERP's image host
 * (ServiceReportDocs/...) or through the CRM's files/get with the document's URL as file.
 * A job card's comments (notes/add type service, comments/db/get trigger service, by its SrvJCID)
 * are the CRM's "comments" with module "service"; each also goes on the card's timeline.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class ServiceCalls {
    private ServiceCalls() {}

    /** The public address the ERP gives its documents under (the app swaps it for its image host). */
    static final String DOC_HOST = "https://test_erp.example";
    private static final String DOC_PATH = "ServiceReportDocs";

    static void register(StandInServer server) {
        server.on("GET", "api/ERP/GetServiceJobcardsERP", erp(ServiceCalls::jobCards));
        server.on("GET", "api/ERP/GetServiceJobcardsJCIDERP", erp(ServiceCalls::jobCard));
        server.on("GET", "api/ERP/GetServiceReportByJCDetIDERP", erp(ServiceCalls::reportsOfDetail));
        server.on("GET", "api/ERP/GetMajorParts", erp((r, s) -> data(list(s, "major_parts"))));
        server.on("GET", "api/ERP/GetProblemType", erp((r, s) -> data(list(s, "problem_types"))));
        server.on("GET", "api/ERP/GetSubProblemTypeERP", erp(ServiceCalls::subProblemTypes));
        server.on("GET", "api/ERP/GetMIRDetFromJobCardERP", erp(ServiceCalls::mirDetails));
        server.on("GET", "api/ERP/GetPMDetByJCDetIDERP", erp(ServiceCalls::pmRows));
        server.on("GET", "api/ERP/InsertPMCRM", erp(ServiceCalls::insertPm));
        server.on("POST", "api/ERP/InsertServiceReport", erp(ServiceCalls::insertServiceReport));
        server.on("POST", "api/ERP/InsertMIRCRM", erp(ServiceCalls::insertInstallationReport));
        server.on("GET", "api/ERP/CheckMIRDocByCodeERP", erp(ServiceCalls::checkDocCode));
        server.on("GET", "api/FileUploading/GetMIRDocByMIRID", erp(ServiceCalls::docsOfReport));
        server.on("POST", "api/FileUploading/UploadFile", erp(ServiceCalls::uploadDoc));
        server.on("GET", DOC_PATH + "/{file}", (r, s) -> docBytes(s, URLDecoder.decode(r.param("file"), StandardCharsets.UTF_8)));
        server.on("GET", "files/get", ServiceCalls::fileThroughCrm);
        server.on("POST", "service/report/timeline/add", ServiceCalls::addTimeline);
        server.on("GET", "get/meta", (r, s) -> "service_timeline".equals(r.param("trigger")) ? timeline(r, s) : null);
        server.on("POST", "notes/add", (r, s) -> "service".equals(r.param("type")) ? addComment(r, s) : null);
        server.on("GET", "comments/db/get", (r, s) -> "service".equals(r.param("trigger")) ? comments(r, s) : null);
    }

    /** An ERP call: refused with 401 unless value, value1 and value2 are the ERP login. */
    private static StandInServer.Handler erp(StandInServer.Handler call) {
        return (r, s) -> {
            JsonObject login = Json.object(erp(s), "login");
            if (!r.param("value").equals(Json.str(login, "server")) || !r.param("value1").equals(Json.str(login, "user"))
                    || !r.param("value2").equals(Json.str(login, "password"))) {
                JsonObject denied = new JsonObject();
                denied.addProperty("Message", "Authorization has been denied for this request.");
                return Reply.json(401, denied);
            }
            return call.handle(r, s);
        };
    }

    private static JsonObject erp(Store s) {
        return s.map("erp");
    }

    private static JsonArray list(Store s, String name) {
        return Json.array(erp(s), name);
    }

    private static JsonObject data(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("Data", data.deepCopy());
        return answer;
    }

    private static JsonObject fail() {
        JsonObject answer = new JsonObject();
        answer.addProperty("Data", "Fail");
        return answer;
    }

    /** An ERP date: "yyyy-MM-ddTHH:mm:ss" (the app sends ISO dates with a zone or plain days). */
    private static String erpDate(String text) {
        LocalDateTime at = RecordCalls.date(text);
        return at == null ? "" : at.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    // ---------------------------------------------------------------- job cards

    private static final java.util.Map<String, String[]> SEARCH_FIELDS = new java.util.HashMap<>();

    static {
        SEARCH_FIELDS.put("CustShipToNameAddress", new String[] {"CustShipToName", "CustShipToAddress1", "CustShipToAddress2",
                "CustShipToAddress3", "CustShipToAddress4"});
        SEARCH_FIELDS.put("MachineSerialNo", new String[] {"SrvOrdMacSerialNo"});
        SEARCH_FIELDS.put("JobCardCode", new String[] {"SrvJCCode"});
    }

    /**
     * GetServiceJobcardsERP: value3 job type (ALL, 1 installation, 2 breakdown, 3 PM), value4 the
     * field searched and value5 its text ("%" any, else a part of it, % as wildcard), value6 the
     * engineer (ALL any), value7 status (All, Pending, Done, Closed), value8..value9 the job card
     * dates (yyyy-MM-dd), value10 rows a page, value11 the page. Newest first, each row with
     * TotalCount.
     */
    private static Object jobCards(Request r, Store s) {
        String type = r.param("value3");
        String field = r.param("value4");
        String text = r.param("value5").trim();
        String engineer = r.param("value6");
        String status = r.param("value7");
        LocalDate from = day(r.param("value8"));
        LocalDate to = day(r.param("value9"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(s, "jobcards")) {
            JsonObject row = e.getAsJsonObject();
            if (!type.isEmpty() && !type.equalsIgnoreCase("ALL") && !type.equals(Json.str(row, "SrvJCTypeID"))) continue;
            if (!engineer.isEmpty() && !engineer.equalsIgnoreCase("ALL") && !engineer.equalsIgnoreCase(Json.str(row, "EnggCode"))) continue;
            if (!status.isEmpty() && !status.equalsIgnoreCase("All") && !status.equalsIgnoreCase(Json.str(row, "JCStatus"))) continue;
            LocalDateTime date = RecordCalls.date(Json.str(row, "SrvJCDate"));
            if (date == null || (from != null && date.toLocalDate().isBefore(from)) || (to != null && date.toLocalDate().isAfter(to))) continue;
            if (!like(row, field, text)) continue;
            found.add(row);
        }
        found.sort(Comparator.comparing((JsonObject row) -> Json.str(row, "SrvJCDate")).reversed()
                .thenComparing(row -> Json.str(row, "SrvJCDetID")));
        int size = Math.max(1, r.intParam("value10", 10));
        int from1 = (Math.max(1, r.intParam("value11", 1)) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from1; i < Math.min(found.size(), from1 + size); i++) {
            JsonObject row = found.get(i).deepCopy();
            row.addProperty("TotalCount", found.size());
            page.add(row);
        }
        return data(page);
    }

    private static LocalDate day(String text) {
        LocalDateTime at = RecordCalls.date(text);
        return at == null ? null : at.toLocalDate();
    }

    /** SQL-like match of a search text on a field ("%" alone matches all). */
    private static boolean like(JsonObject row, String field, String text) {
        if (text.isEmpty() || text.replace("%", "").trim().isEmpty()) return true;
        String[] fields = SEARCH_FIELDS.getOrDefault(field, new String[] {field});
        String pattern = "(?s).*" + java.util.regex.Pattern.quote(text.toLowerCase(Locale.ROOT)).replace("%", "\\E.*\\Q") + ".*";
        for (String f : fields) {
            if (Json.str(row, f).toLowerCase(Locale.ROOT).matches(pattern)) return true;
        }
        return false;
    }

    private static JsonObject detail(Store s, String detId) {
        return Json.find(list(s, "jobcards"), "SrvJCDetID", detId);
    }

    /** GetServiceJobcardsJCIDERP: every detail row of the job card value3. */
    private static Object jobCard(Request r, Store s) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(s, "jobcards")) {
            if (Json.str(e.getAsJsonObject(), "SrvJCID").equals(r.param("value3"))) rows.add(e.deepCopy());
        }
        return data(rows);
    }

    /** GetServiceReportByJCDetIDERP: the reports of the job card detail value3, newest first. */
    private static Object reportsOfDetail(Request r, Store s) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(s, "reports")) {
            if (Json.str(e.getAsJsonObject(), "SrvJCDetID").equals(r.param("value3"))) found.add(e.getAsJsonObject());
        }
        found.sort(Comparator.comparing((JsonObject rep) -> Long.parseLong(Json.str(rep, "SrvSrvRepID"))).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject rep : found) rows.add(rep.deepCopy());
        return data(rows);
    }

    /** GetSubProblemTypeERP: the sub-problem types of the problem type value3 (its ProbTypeID). */
    private static Object subProblemTypes(Request r, Store s) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(s, "sub_problem_types")) {
            if (Json.str(e.getAsJsonObject(), "ProbTypeID").equals(r.param("value3"))) rows.add(e.deepCopy());
        }
        return data(rows);
    }

    /** GetMIRDetFromJobCardERP: the installation terms (visits, interval) of each detail of the job card value3. */
    private static Object mirDetails(Request r, Store s) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(s, "jobcards")) {
            JsonObject row = e.getAsJsonObject();
            if (!Json.str(row, "SrvJCID").equals(r.param("value3"))) continue;
            JsonObject mir = new JsonObject();
            for (String key : new String[] {"SrvJCID", "SrvJCDetID", "SrvOrdID", "SrvOrdMacSerialNo", "SrvOrdNoOfVisits",
                    "SrvOrdIntervals", "SrvInstalledDate", "SrvOrdDispatchDate", "CustShipToName"}) {
                mir.addProperty(key, Json.str(row, key));
            }
            rows.add(mir);
        }
        return data(rows);
    }

    /** GetPMDetByJCDetIDERP: the PM due dates of the machine (order) of the job card detail value3. */
    private static Object pmRows(Request r, Store s) {
        JsonObject row = detail(s, r.param("value3"));
        List<JsonObject> found = new ArrayList<>();
        if (row != null) {
            for (JsonElement e : list(s, "pm")) {
                if (Json.str(e.getAsJsonObject(), "SrvOrdID").equals(Json.str(row, "SrvOrdID"))) found.add(e.getAsJsonObject());
            }
        }
        found.sort(Comparator.comparingInt(pm -> Integer.parseInt(Json.str(pm, "PMDetSrNumber"))));
        JsonArray rows = new JsonArray();
        for (JsonObject pm : found) rows.add(pm.deepCopy());
        return data(rows);
    }

    /**
     * InsertPMCRM: the PM schedule after an installation report (value3 its id) with a handover
     * date: value4 visits, each value5 months apart, due the day before each mark (as the report
     * screen shows them); value6 company, value7 engineer, value8 branch.
     */
    private static Object insertPm(Request r, Store s) {
        JsonObject report = Json.find(list(s, "reports"), "SrvSrvRepID", r.param("value3"));
        if (report == null) return fail();
        LocalDateTime handover = RecordCalls.date(Json.str(report, "SrvSrvRepHandOverDate"));
        if (handover == null) return fail();
        int visits;
        int interval;
        try {
            visits = Integer.parseInt(r.param("value4").trim());
            interval = Integer.parseInt(r.param("value5").trim());
        } catch (NumberFormatException e) {
            return fail();
        }
        JsonArray pm = list(s, "pm");
        JsonArray made = new JsonArray();
        for (int i = 1; i <= visits; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("PMDetID", s.nextId("erp:pm", pm, "PMDetID"));
            row.addProperty("PMDetSrNumber", String.valueOf(i));
            row.addProperty("PMDetDueDate", handover.toLocalDate().plusMonths((long) interval * i).minusDays(1) + "T00:00:00");
            row.addProperty("SrvOrdID", Json.str(report, "SrvOrdID"));
            row.addProperty("SrvJCDetID", Json.str(report, "SrvJCDetID"));
            row.addProperty("SrvSrvRepID", Json.str(report, "SrvSrvRepID"));
            row.addProperty("SrvOrdCmpID", r.param("value6"));
            row.addProperty("EnggCode", r.param("value7"));
            row.addProperty("SrvOrdBranchID", r.param("value8"));
            pm.add(row);
            made.add(row.deepCopy());
        }
        return data(made);
    }

    // ---------------------------------------------------------------- reports

    /**
     * The job card detail a report is for, when the engineer (emp) may report on it: it must be
     * assigned to them and not closed, and belong to the job card jcid. Null otherwise.
     */
    private static JsonObject reportable(Store s, String jcid, String detId, String emp) {
        JsonObject row = detail(s, detId);
        if (row == null || !Json.str(row, "SrvJCID").equals(jcid)) return null;
        if (!Json.str(row, "EnggCode").equalsIgnoreCase(emp) || Json.str(row, "JCStatus").equalsIgnoreCase("Closed")) return null;
        return row;
    }

    private static JsonObject newReport(Store s, JsonObject row, String kind, String prefix) {
        JsonArray reports = list(s, "reports");
        JsonObject report = new JsonObject();
        String id = s.nextId("erp:report", reports, "SrvSrvRepID");
        report.addProperty("SrvSrvRepID", id);
        report.addProperty("SrvSrvRepCode", String.format("%s/%02d/%04d", prefix, LocalDate.now().getYear() % 100, Integer.parseInt(id)));
        report.addProperty("ReportType", kind);
        report.addProperty("SrvSrvRepDate", erpDate(LocalDateTime.now().toString()));
        for (String key : new String[] {"SrvJCID", "SrvJCDetID", "SrvJCCode", "SrvOrdID", "SrvJCTypeDescription"}) {
            report.addProperty(key, Json.str(row, key));
        }
        reports.add(report);
        return report;
    }

    /** {"Data": ["\"new_identity\":\"12\"", "\"SrvSrvRepOutCode\":\"SR/26/0012\""]}: the app reads each element as a member. */
    private static JsonObject inserted(JsonObject report) {
        JsonArray out = new JsonArray();
        out.add(new JsonPrimitive("\"new_identity\":\"" + Json.str(report, "SrvSrvRepID") + "\""));
        out.add(new JsonPrimitive("\"SrvSrvRepOutCode\":\"" + Json.str(report, "SrvSrvRepCode") + "\""));
        JsonObject answer = new JsonObject();
        answer.add("Data", out);
        return answer;
    }

    private static final String[] READINGS = {"SrvServiceReportHumidityPermissible", "SrvServiceReportTemperaturePermissible",
            "SrvServiceReportVoltageDrop", "SrvServiceReportPowerCondPN", "SrvServiceReportPowerCondNE", "SrvServiceReportPowerCondEP",
            "SrvServiceReportPowerCondRY", "SrvServiceReportPowerCondYB", "SrvServiceReportPowerCondRB"};
    private static final String[] ASSEMBLY = {"SrvServiceReportMajorAssmblySrNoTubeHead", "SrvServiceReportMajorAssmblySrNoII",
            "SrvServiceReportMajorAssmblySrNoMemory", "SrvServiceReportMajorAssmblySrNoFPD"};
    private static final String[] CONDITIONS_OK = {"SrvServiceReportHumidityOK", "SrvServiceReportTemperatureOK",
            "SrvServiceReportVoltageOK", "SrvServiceReportEarthingOK", "SrvServiceReportPhaseVoltageOK"};

    /** Copies value<first>.. into the keys, on both the report and the job card row. */
    private static void copy(Request r, int first, String[] keys, JsonObject report, JsonObject row) {
        for (int i = 0; i < keys.length; i++) {
            String v = r.param("value" + (first + i));
            report.addProperty(keys[i], v);
            if (row != null) row.addProperty(keys[i], v);
        }
    }

    private static String jobStatus(String pending, String closed) {
        return "1".equals(closed) ? "Closed" : "1".equals(pending) ? "Pending" : "Done";
    }

    /**
     * InsertServiceReport: a breakdown or PM report on the job card value3, detail value46, by the
     * engineer value27 it is assigned to: value6 the date the job card was done (needed), value22
     * the problem type (needed on a breakdown, as the app asks), value23 the major part, value50
     * the sub-problem type (of that problem type), charges, remarks and readings; value18 pending
     * / value47 closed set the job card's status. "Fail" when any of it is wrong.
     */
    private static Object insertServiceReport(Request r, Store s) {
        JsonObject row = reportable(s, r.param("value3"), r.param("value46"), r.param("value27"));
        LocalDateTime done = RecordCalls.date(r.param("value6"));
        JsonObject problem = Json.find(list(s, "problem_types"), "ProbTypeID", r.param("value22"));
        JsonObject part = Json.find(list(s, "major_parts"), "MajorPartsID", r.param("value23"));
        JsonObject sub = Json.find(list(s, "sub_problem_types"), "SubProbTypeID", r.param("value50"));
        if (row == null || done == null) return fail();
        if (problem == null && (!r.param("value22").isEmpty() || "2".equals(Json.str(row, "SrvJCTypeID")))) return fail();
        if (!r.param("value23").isEmpty() && part == null) return fail();
        if (!r.param("value50").isEmpty() && (sub == null || problem == null || !Json.str(sub, "ProbTypeID").equals(Json.str(problem, "ProbTypeID")))) return fail();
        JsonObject report = newReport(s, row, "SERVICE", "SR");
        report.addProperty("SrvSrvRepMode", r.param("value4"));
        report.addProperty("SrvSrvRepAttendDate", erpDate(r.param("value6")));
        report.addProperty("SrvSrvRepMacStatus", r.param("value7"));
        report.addProperty("SrvSrvRepSuggPreAction", r.param("value8"));
        report.addProperty("SrvSrvRepBDAnylDeptID", r.param("value9"));
        report.addProperty("SrvSrvRepChargeable", r.param("value10"));
        report.addProperty("SrvSrvRepChargeDays", r.param("value11"));
        report.addProperty("SrvSrvRepChargeQty", r.param("value12"));
        report.addProperty("SrvSrvRepChargeRate", r.param("value13"));
        report.addProperty("SrvSrvRepGSTPer", r.param("value14"));
        report.addProperty("SrvSrvRepGSTAmount", r.param("value15"));
        report.addProperty("SrvSrvRepTotalAmount", r.param("value16"));
        report.addProperty("SrvSrvRepFreeSrvRemarks", r.param("value17"));
        report.addProperty("SrvSrvRepJobPending", r.param("value18"));
        report.addProperty("SrvSrvRepPendJobRemarks", r.param("value19"));
        report.addProperty("SrvSrvRepCustRemarks", r.param("value20"));
        report.addProperty("SrvSrvRepActionTaken", r.param("value21"));
        report.addProperty("ProbTypeID", problem == null ? "" : Json.str(problem, "ProbTypeID"));
        report.addProperty("ProbTypeDescription", problem == null ? "" : Json.str(problem, "ProbTypeDescription"));
        report.addProperty("MajorPartsID", part == null ? "" : Json.str(part, "MajorPartsID"));
        report.addProperty("MajorPartsDescription", part == null ? "" : Json.str(part, "MajorPartsDescription"));
        report.addProperty("SubProbTypeID", sub == null ? "" : Json.str(sub, "SubProbTypeID"));
        report.addProperty("SubProbTypeDescription", sub == null ? "" : Json.str(sub, "SubProbTypeDescription"));
        report.addProperty("SrvSrvRepFreeServiceApprovedBy", r.param("value24"));
        report.addProperty("SrvOrdBranchID", r.param("value25"));
        report.addProperty("SrvOrdCmpID", r.param("value26"));
        report.addProperty("EnggCode", r.param("value27"));
        copy(r, 28, READINGS, report, row);
        copy(r, 37, ASSEMBLY, report, row);
        copy(r, 41, CONDITIONS_OK, report, row);
        report.addProperty("SrvSrvRepJobClosed", r.param("value47"));
        report.addProperty("SrvSrvRepSpareRequired", r.param("value48"));
        report.addProperty("SrvSrvRepSpareRemarks", r.param("value49"));
        row.addProperty("SrvSrvRepMode", r.param("value4"));
        row.addProperty("SrvSrvRepAttendDate", erpDate(r.param("value6")));
        row.addProperty("JCStatus", jobStatus(r.param("value18"), r.param("value47")));
        if ("1".equals(r.param("value47"))) row.addProperty("SrvJCClosedDate", erpDate(r.param("value6")));
        return inserted(report);
    }

    /**
     * InsertMIRCRM: an installation report on the job card value3, detail value39, by the engineer
     * value20: value6 the date the job card was done, value15 installation, value16 physical
     * installation and value17 handover dates (installation and done dates needed), remarks,
     * readings (value21..29), the major assembly serial numbers (value30..33); value8 pending /
     * value40 closed set the job card's status.
     */
    private static Object insertInstallationReport(Request r, Store s) {
        JsonObject row = reportable(s, r.param("value3"), r.param("value39"), r.param("value20"));
        LocalDateTime done = RecordCalls.date(r.param("value6"));
        LocalDateTime installed = RecordCalls.date(r.param("value15"));
        if (row == null || done == null || installed == null) return fail();
        if (!r.param("value16").isEmpty() && RecordCalls.date(r.param("value16")) == null) return fail();
        if (!r.param("value17").isEmpty() && RecordCalls.date(r.param("value17")) == null) return fail();
        JsonObject report = newReport(s, row, "INSTALLATION", "IR");
        report.addProperty("SrvSrvRepMode", r.param("value4"));
        report.addProperty("SrvSrvRepAttendDate", erpDate(r.param("value6")));
        report.addProperty("SrvSrvRepInsRemarks", r.param("value7"));
        report.addProperty("SrvSrvRepJobPending", r.param("value8"));
        report.addProperty("SrvSrvRepPendJobRemarks", r.param("value9"));
        report.addProperty("SrvSrvRepShrtShipRemarks", r.param("value10"));
        report.addProperty("SrvSrvRepSuggPreAction", r.param("value10"));
        report.addProperty("SrvSrvRepCustRemarks", r.param("value11"));
        report.addProperty("SrvSrvRepSpareRequired", r.param("value12"));
        report.addProperty("SrvSrvRepSpareRemarks", r.param("value13"));
        report.addProperty("SrvSrvRepActionTaken", r.param("value14"));
        report.addProperty("SrvSrvRepInsStartDate", erpDate(r.param("value15")));
        report.addProperty("SrvSrvRepPhyInsDate", erpDate(r.param("value16")));
        report.addProperty("SrvSrvRepHandOverDate", erpDate(r.param("value17")));
        report.addProperty("SrvOrdBranchID", r.param("value18"));
        report.addProperty("SrvOrdCmpID", r.param("value19"));
        report.addProperty("EnggCode", r.param("value20"));
        copy(r, 21, READINGS, report, row);
        copy(r, 30, ASSEMBLY, report, row);
        copy(r, 34, CONDITIONS_OK, report, row);
        report.addProperty("SrvSrvRepJobClosed", r.param("value40"));
        row.addProperty("SrvSrvRepMode", r.param("value4"));
        row.addProperty("SrvSrvRepAttendDate", erpDate(r.param("value6")));
        row.addProperty("SrvInstalledDate", erpDate(r.param("value15")));
        row.addProperty("JCStatus", jobStatus(r.param("value8"), r.param("value40")));
        if ("1".equals(r.param("value40"))) row.addProperty("SrvJCClosedDate", erpDate(r.param("value6")));
        return inserted(report);
    }

    // ---------------------------------------------------------------- report documents

    /** CheckMIRDocByCodeERP: how many documents already carry the code value3 ({"Data":[{"CntCode":n}]}). */
    private static Object checkDocCode(Request r, Store s) {
        int count = 0;
        for (JsonElement e : list(s, "docs")) {
            if (Json.str(e.getAsJsonObject(), "SrvServiceReportDocCode").equalsIgnoreCase(r.param("value3").trim())) count++;
        }
        JsonArray rows = new JsonArray();
        JsonObject row = new JsonObject();
        row.addProperty("CntCode", count);
        rows.add(row);
        return data(rows);
    }

    /**
     * UploadFile: the multipart file "img" (named <report id>_<millis>_<name>) as a document of the
     * report value3, with code value4 (new, needed), description value5, remarks value6, by the
     * engineer value7.
     */
    private static Object uploadDoc(Request r, Store s) {
        Request.Part file = r.files.get("img");
        if (file == null && !r.files.isEmpty()) file = r.files.values().iterator().next();
        JsonObject report = Json.find(list(s, "reports"), "SrvSrvRepID", r.param("value3"));
        String code = r.param("value4").trim();
        if (file == null || file.bytes.length == 0 || report == null || code.isEmpty()) return fail();
        for (JsonElement e : list(s, "docs")) {
            if (Json.str(e.getAsJsonObject(), "SrvServiceReportDocCode").equalsIgnoreCase(code)) return fail();
        }
        JsonArray docs = list(s, "docs");
        String path = file.filename.replace('/', '_').replace('\\', '_');
        JsonObject employee = null;
        for (JsonElement e : s.list("users")) {
            if (Json.str(e.getAsJsonObject(), "emp_code").equalsIgnoreCase(r.param("value7"))) employee = e.getAsJsonObject();
        }
        int dot = path.lastIndexOf('.');
        JsonObject doc = new JsonObject();
        doc.addProperty("SrvServiceReportDocID", s.nextId("erp:doc", docs, "SrvServiceReportDocID"));
        doc.addProperty("SrvServiceReportDocSrvServiceReportID", Json.str(report, "SrvSrvRepID"));
        doc.addProperty("SrvServiceReportDocCode", code);
        doc.addProperty("SrvServiceReportDocDescription", r.param("value5"));
        doc.addProperty("SrvServiceReportDocRemarks", r.param("value6"));
        doc.addProperty("SrvServiceReportDocType", dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT));
        doc.addProperty("SrvServiceReportDocFilePath", path);
        doc.addProperty("SrvServiceReportDocCreationDate", erpDate(LocalDateTime.now().toString()));
        doc.addProperty("EMPINFO", employee == null ? r.param("value7") : r.param("value7") + " - " + Json.str(employee, "name"));
        doc.addProperty("URL", DOC_HOST + "/" + DOC_PATH + "/" + path.replace(" ", "%20"));
        doc.addProperty("content_base64", Base64.getEncoder().encodeToString(file.bytes));
        docs.add(doc);
        JsonObject answer = new JsonObject();
        answer.addProperty("Data", "Success");
        return answer;
    }

    /** GetMIRDocByMIRID: the documents of the report value3. */
    private static Object docsOfReport(Request r, Store s) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(s, "docs")) {
            JsonObject doc = e.getAsJsonObject();
            if (!Json.str(doc, "SrvServiceReportDocSrvServiceReportID").equals(r.param("value3"))) continue;
            JsonObject copy = doc.deepCopy();
            copy.remove("content_base64");
            rows.add(copy);
        }
        return data(rows);
    }

    private static Object docBytes(Store s, String path) {
        JsonObject doc = Json.find(list(s, "docs"), "SrvServiceReportDocFilePath", path);
        if (doc == null) return Reply.json(404, Json.fail("No document " + path));
        return Reply.file(DocumentCalls.contentType(path), Base64.getDecoder().decode(Json.str(doc, "content_base64")));
    }

    /** files/get whose file is a report document's URL (the app downloads other documents so): its bytes. */
    private static Object fileThroughCrm(Request r, Store s) {
        String file = r.param("file");
        int at = file.indexOf("/" + DOC_PATH + "/");
        if (at < 0) return null;
        r.user(s);
        return docBytes(s, URLDecoder.decode(file.substring(at + DOC_PATH.length() + 2), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- service timeline

    /**
     * /service/report/timeline/add: an entry on the job card job_id's timeline for the report
     * service_report_id (its code); purpose "docs" with doc_name tells of uploaded documents.
     */
    private static Object addTimeline(Request r, Store s) {
        JsonObject user = r.user(s);
        String job = r.param("job_id");
        if (job.isEmpty() || Json.find(list(s, "jobcards"), "SrvJCID", job) == null) return Reply.json(404, Json.fail("No job card " + job));
        String report = r.param("service_report_id");
        if ("docs".equals(r.param("purpose"))) {
            addEntry(s, user, job, "Documents uploaded", "Report " + report + ": " + r.param("doc_name"));
        } else {
            addEntry(s, user, job, "Service report added", "Report " + report);
        }
        JsonObject answer = Json.ok("Timeline added");
        answer.addProperty("code", "200");
        return answer;
    }

    private static void addEntry(Store s, JsonObject user, String job, String title, String message) {
        JsonObject entry = new JsonObject();
        entry.addProperty("related", job);
        entry.addProperty("title", title);
        entry.addProperty("message", message);
        entry.addProperty("by", Json.str(user, "name"));
        entry.addProperty("email", Json.str(user, "email"));
        entry.addProperty("image", Json.str(user, "profileimage"));
        entry.addProperty("create_at", Users.now());
        entry.addProperty("is_seen", "0");
        s.list("service_timeline").add(entry);
    }

    // ---------------------------------------------------------------- comments on a job card

    /** notes/add, type service: a comment (note) on the job card getdataid, also on its timeline. */
    private static Object addComment(Request r, Store s) {
        JsonObject user = r.user(s);
        String job = r.param("getdataid");
        if (Json.find(list(s, "jobcards"), "SrvJCID", job) == null) return Reply.json(404, Changes.refuse("No job card " + job, "404"));
        if (Changes.plain(r.param("note")).isEmpty()) return Reply.json(400, Changes.refuse("Please add a comment", "400"));
        JsonArray comments = s.list("comments");
        JsonObject c = new JsonObject();
        c.addProperty("id", s.nextId("comment", comments, "id"));
        c.addProperty("module", "service");
        c.addProperty("mod_id", job);
        c.addProperty("note", r.param("note"));
        c.addProperty("title", "");
        c.addProperty("by", Json.str(user, "dataid"));
        c.addProperty("createdate", Users.now());
        c.addProperty("ccode", Json.str(user, "ccode"));
        comments.add(c);
        addEntry(s, user, job, "Comment added", Changes.plain(r.param("note")));
        JsonObject answer = Changes.done("Comment added successfully");
        JsonObject data = new JsonObject();
        data.addProperty("id", Json.str(c, "id"));
        answer.add("data", data);
        return answer;
    }

    /** comments/db/get, trigger service: the comments of the job card mod_id, oldest first. */
    private static Object comments(Request r, Store s) {
        r.user(s);
        List<JsonObject> found = CommentCalls.of(s, "service", r.param("mod_id"));
        JsonArray data = new JsonArray();
        for (JsonObject c : found) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Json.str(c, "id"));
            item.addProperty("note", Json.str(c, "note"));
            item.addProperty("title", Json.str(c, "title"));
            item.addProperty("noteby", Json.str(s.userById(Json.str(c, "by")), "name"));
            item.addProperty("lastmodify", Json.str(c, "createdate"));
            item.addProperty("type", "");
            data.add(item);
        }
        JsonObject answer = Json.ok(data.size() + " comments");
        answer.addProperty("leads_total", data.size());
        answer.addProperty("act_total", 0);
        answer.addProperty("all_total", data.size());
        answer.addProperty("comments_total", data.size());
        answer.add("data", data);
        return answer;
    }

    /** get/meta, trigger service_timeline: the job card jobid's timeline, newest first. */
    private static Object timeline(Request r, Store s) {
        r.user(s);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("service_timeline")) {
            if (Json.str(e.getAsJsonObject(), "related").equals(r.param("jobid"))) found.add(e.getAsJsonObject());
        }
        found.sort(Comparator.comparing((JsonObject t) -> Json.str(t, "create_at")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject t : found) list.add(t.deepCopy());
        JsonObject answer = Json.ok(list.size() + " entries");
        answer.add("timeline", list);
        return answer;
    }
}
