<%@ taglib prefix="pg" uri="http://www.ge.com/cor/paginationtag" %>
<%@ page import="com.ge.cor.paginationtag.tags.PaginationTag" %>
<html>
<head>
<title>Pagination tag example</title>
<script type="text/javascript">
// Called by the tag's links, arrows and select: loads the page again at another start.
function submitFormOnPageLink(action, mode, start, range) {
    window.location = action + '?<%= new PaginationTag().getQueryString(request.getParameterMap()) %>'
        + '&start=' + start + '&range=' + range;
}
</script>
</head>
<body>
<pg:pagination action="index.jsp" results="${param.results}" start="${param.start}" range="${param.range}" title="yes"/>
<pg:pagination action="index.jsp" results="${param.results}" start="${param.start}" range="${param.range}" theme="dropdown"/>
</body>
</html>
