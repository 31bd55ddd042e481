<%@ page contentType="text/csv; charset=UTF-8" trimDirectiveWhitespaces="true" %><%--
  The CSV download of a report: the file at "fullpath" (under the web root) when "getcontent" is
  "yes", otherwise the message in "htmlStr"; saved as "filename".
--%><%
String filename = (String) request.getAttribute("filename");
response.setHeader("Content-Disposition", "attachment; filename=\""
		+ (filename == null ? "report.csv" : filename.replace("\"", "")) + "\"");
if ("yes".equals(request.getAttribute("getcontent"))) {
	String path = application.getRealPath((String) request.getAttribute("fullpath"));
	java.io.File file = path == null ? null : new java.io.File(path);
	if (file != null && file.isFile()) {
		out.clearBuffer();
		out.write(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
	} else {
		out.write("Fail in retrieving csv report content.");
	}
} else if (request.getAttribute("htmlStr") != null) {
	out.write((String) request.getAttribute("htmlStr"));
}
%>
