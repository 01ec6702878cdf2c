<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Inicio</title></head>
<body>
<h1>Inicio</h1>
<p>Token de la sesión: <span id="token">${sessionScope.token}</span></p>
<form method="post" action="protegida.jsp">
    <input type="hidden" name="tokenRequest" value="${sessionScope.token}">
    <input type="submit" value="Ir a la página protegida">
</form>
</body>
</html>
