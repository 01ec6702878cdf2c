<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Error</title></head>
<body>
<h1>Solicitud no válida</h1>
<p>La página fue llamada de forma incorrecta y se registró el incidente.</p>
<p><a href="inicio.jsp">Volver al inicio</a></p>
</body>
</html>
