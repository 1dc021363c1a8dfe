package app.core.handler;

/** Answer of a library-service action: &lt;Result status="success|fail" message=".." code=".."/&gt;. */
public class ApiResponse extends DataHandler
{
	public String status;
	public String message;
	public String code;
}
