<% response.sendRedirect("loginPage.imss"); %>
