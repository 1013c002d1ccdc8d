/*
 * Reads the current thread's SessionScope from ThreadContext and returns its user principal, role
 * value or session. It yields null when there is no context or the requested part is absent.
 */
package SylaVik;

public class SessionContextAccessor implements ContextAccessor
{
  public Object getCurrentUser()
  {
    SessionScope scope = getContextHolder();
    if(scope == null) {
      return null;
    }
    UserPrincipal user = (UserPrincipal)scope.getUser();
    if(user == null) {
      return null;      
    }
    return user.getPrincipal();
  }

  public Object getCurrentRole()
  {
    SessionScope scope = getContextHolder();
    if(scope == null) {
      return null;
    }
    RoleInfo role = (RoleInfo)scope.getRole();
    if(role == null) {
      return null;      
    }
    return role.getValue();
  }

  public Object getCurrentSession()
  {
    SessionScope scope = getContextHolder();
    if(scope == null) {
      return null;
    }
    return scope.getSession();
  }
  
  private SessionScope getContextHolder()
  {
    // current() is called twice, so the null check and the returned scope come from separate
    // calls.
    if(ThreadContext.current() == null) {
      return null;
    }
    return (SessionScope)ThreadContext.current();
  }
}
