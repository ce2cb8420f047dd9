/*
 * Plays the application server's HTTP helper over sessions it makes up itself, then sends
 * HttpSessionsAnalizer's session queries through it. Each made-up session is a dynamic HttpSession
 * proxy whose calls land in a Session handler. addSession builds one and records its user in
 * mUsers under the session id. The three function methods share one path: matching keeps the
 * sessions that pass every SessionDetail filter in mDetails for the given inputs, and each method
 * then renders them, lists their attributes or invalidates them. run registers the helper with
 * ProbeUtils before the helper-backed queries and clears it at the end.
 */
package com.welnomex.command.http;

import com.ibm.tivoli.itcam.toolkit.ai.requestmapper.config.IRequestMapperContextEngine;
import com.welnomex.command.RequestInfo;
import com.welnomex.mapper.MappedRequest;
import com.welnomex.probe.ProbeUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Example, part D3: the application server's HTTP helper over sessions of the example's own. It
 * filters them with SessionDetailsList as the helper does in a collector, and sits in this
 * package because that list is package-private.
 */
public class SessionsExample implements IHttpHelper
{
    /**
     * Milliseconds in one hour, held as a long so that multiplying an hour count by it cannot
     * overflow int.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Filter details that matching applies in order and that functionGetHttpSession renders in the
     * same order.
     */
    private SessionDetailsList mDetails = new SessionDetailsList();
    /**
     * The live HttpSession proxies; invalidation removes entries, so getLiveServletSessionCount
     * drops with it.
     */
    private ArrayList mSessions = new ArrayList();
    /**
     * Maps session id to user name; entries stay after a session is invalidated, and
     * getSessionUserNamesMap hands out this map directly.
     */
    private HashMap mUsers = new HashMap();

    // one session: id, creation and last access time, attributes
    static class Session implements InvocationHandler
    {
        String mId;
        long mCreated;
        long mAccessed;
        HashMap mAttributes = new HashMap();

        /**
         * Dispatches on method name alone, so overloads share a branch; any method not listed,
         * setters included, does nothing and returns null.
         */
        public Object invoke(Object proxy, Method method, Object[] args)
        {
            String name = method.getName();
            if (name.equals("getId"))
                return mId;
            if (name.equals("getCreationTime"))
                return new Long(mCreated);
            if (name.equals("getLastAccessedTime"))
                return new Long(mAccessed);
            if (name.equals("getAttributeNames"))
                return new Vector(mAttributes.keySet()).elements();
            if (name.equals("getAttribute"))
                return mAttributes.get(args[0]);
            // Compares proxies by identity, which is how ArrayList.remove in
            // functionInvalidateHttpSession finds the session.
            if (name.equals("equals"))
                return Boolean.valueOf(proxy == args[0]);
            // Hashes by id, so identical proxies hash alike.
            if (name.equals("hashCode"))
                return new Integer(mId.hashCode());
            // Falls through to return null, which the void invalidate ignores.
            if (name.equals("invalidate"))
                mAttributes.clear();
            return null;
        }
    }

    /**
     * attributes alternates names and values; an odd length throws ArrayIndexOutOfBoundsException
     * on the last name. Times are relative to now: createdHoursAgo 5 gives now minus 18,000,000
     * ms.
     */
    private void addSession(String id, String user, int createdHoursAgo, int accessedHoursAgo, String[] attributes)
    {
        Session s = new Session();
        s.mId = id;
        s.mCreated = System.currentTimeMillis() - createdHoursAgo * HOUR;
        s.mAccessed = System.currentTimeMillis() - accessedHoursAgo * HOUR;
        for (int i = 0; i < attributes.length; i += 2)
            s.mAttributes.put(attributes[i], attributes[i + 1]);
        // The proxy implements only HttpSession and routes every call to s.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
            new Class[] { HttpSession.class }, s);
        mSessions.add(session);
        mUsers.put(id, user);
    }

    // the sessions whose every detail passes its filter
    private ArrayList matching(Map inputs)
    {
        ArrayList result = new ArrayList();
        for (Iterator it = mSessions.iterator(); it.hasNext();)
        {
            HttpSession session = (HttpSession) it.next();
            boolean passes = true;
            // Stops at the first failing detail; with no details, every session passes.
            for (int i = 0; i < mDetails.size() && passes; i++)
            {
                SessionDetail detail = (SessionDetail) mDetails.get(i);
                // The provider pulls a value out of the session, and the filter judges that value
                // against the caller's inputs.
                passes = detail.filter.apply(detail.provider.getData(session), inputs);
            }
            if (passes)
                result.add(session);
        }
        return result;
    }

    public Set functionGetHttpSession(Map inputs)
    {
        // A TreeSet sorts the lines and merges identical ones, so two sessions that render alike
        // appear once.
        Set result = new TreeSet();
        for (Iterator it = matching(inputs).iterator(); it.hasNext();)
        {
            HttpSession session = (HttpSession) it.next();
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < mDetails.size(); i++)
            {
                SessionDetail detail = (SessionDetail) mDetails.get(i);
                // Details whose label ends in .time take part in filtering but are not printed,
                // which keeps creation and access stamps out of the line.
                if (!detail.label.endsWith(".time"))
                    line.append(detail.label).append('=').append(detail.provider.getData(session)).append(' ');
            }
            // trim drops the space left after the last detail.
            result.add(line.toString().trim());
        }
        return result;
    }

    public Set functionGetHttpSessionAttribute(Map inputs)
    {
        Set result = new TreeSet();
        for (Iterator it = matching(inputs).iterator(); it.hasNext();)
        {
            HttpSession session = (HttpSession) it.next();
            // One entry per matching session: its id followed by SessionDetail's rendering of its
            // attributes.
            result.add(session.getId() + " " + SessionDetail.getSessionAttributes(session));
        }
        return result;
    }

    public Set functionInvalidateHttpSession(Map inputs)
    {
        Set result = new TreeSet();
        // matching returns a new list, so removing from mSessions inside this loop does not
        // disturb the iterator.
        for (Iterator it = matching(inputs).iterator(); it.hasNext();)
        {
            HttpSession session = (HttpSession) it.next();
            session.invalidate();
            mSessions.remove(session);
            result.add(session.getId());
        }
        return result;
    }

    public String getUserId(Object httpSession)
    {
        // Throws ClassCastException for anything other than an HttpSession; an id that was never
        // added gives null.
        return (String) mUsers.get(((HttpSession) httpSession).getId());
    }

    public int getLiveServletSessionCount()
    {
        return mSessions.size();
    }

    // the rest of the helper serves request mapping and session counting, which this example does not use
    public RequestInfo getRequestInfo(int keyGroup) { return null; }
    public void registerHTTPSession(Object session) { }
    public Map getActiveSessionsMap() { return null; }
    public Map getSessionUserNamesMap() { return mUsers; }
    public MappedRequest getMappedRequest(String path, Object context, IRequestMapperContextEngine engine) { return null; }
    public boolean isRequestMapperInUse() { return false; }
    public void incrementSessionCount() { }
    public void decrementSessionCount() { }

    /**
     * pairs alternates keys and values, as in addSession.
     */
    private static Map inputs(String[] pairs)
    {
        Map inputs = new HashMap();
        for (int i = 0; i < pairs.length; i += 2)
            inputs.put(pairs[i], pairs[i + 1]);
        return inputs;
    }

    public static void run()
    {
        // One input map is reused for the three queries that follow, and those run before any
        // helper is set.
        Map byUser = inputs(new String[] { "sf.username", "*o*" });
        System.out.println("D3 no helper set");
        System.out.println("  sessions " + HttpSessionsAnalizer.functionGetHttpSession(byUser));
        System.out.println("  attributes " + HttpSessionsAnalizer.functionGetHttpSessionAttribute(byUser));
        System.out.println("  invalidated " + HttpSessionsAnalizer.functionInvalidateHttpSession(byUser));

        SessionsExample helper = new SessionsExample();
        // Hours ago (created, last accessed): s1 is 5 and 3, s2 is 1 and 0, s3 is 30 and 26, so
        // only s3 was last accessed more than 24 hours ago.
        helper.addSession("s1", "alice", 5, 3, new String[] { "cart", "3", "locale", "en" });
        helper.addSession("s2", "bob", 1, 0, new String[] { "cart", "12", "coupon", "XMAS" });
        helper.addSession("s3", "carol", 30, 26, new String[0]);
        // From here on, the analyzer calls can reach this helper through ProbeUtils.
        ProbeUtils.setHttpHelper(helper);
        System.out.println("D3 helper over s1 alice, s2 bob, s3 carol");
        System.out.println("  user *o*: " + HttpSessionsAnalizer.functionGetHttpSession(byUser));
        System.out.println("  larger than 18 bytes: "
            + HttpSessionsAnalizer.functionGetHttpSession(inputs(new String[] { "sf.sessionsize", "18" })));
        System.out.println("  attribute cart=1*: " + HttpSessionsAnalizer.functionGetHttpSessionAttribute(
            inputs(new String[] { "sf.attributename", "cart", "sf.attributevalue", "1*" })));
        System.out.println("  invalidated, idle over 24 hours: " + HttpSessionsAnalizer.functionInvalidateHttpSession(
            inputs(new String[] { "sf.lastaccessed", "24" })));
        System.out.println("  left: " + HttpSessionsAnalizer.functionGetHttpSession(new HashMap()));
        // Clears the helper so that later code finds none registered.
        ProbeUtils.setHttpHelper(null);
    }
}
