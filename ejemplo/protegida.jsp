<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Página protegida</title></head>
<body>
<h1>Página protegida</h1>
<p>Nuevo token de la sesión: <span id="token">${sessionScope.token}</span></p>
<form method="post" action="protegida.jsp">
    <input type="hidden" name="tokenRequest" value="${sessionScope.token}">
    <input type="submit" value="Volver a la página protegida">
</form>
<p><a href="protegida.jsp">Sin token</a> (va a la página de error)</p>
</body>
</html>
