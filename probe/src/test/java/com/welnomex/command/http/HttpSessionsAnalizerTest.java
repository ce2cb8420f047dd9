/*
 * Tests that HttpSessionsAnalizer passes its session commands to whichever IHttpHelper ProbeUtils
 * holds, and that details read from an HttpSession pass or fail their filters. Helper returns
 * fixed answers and records the inputs it receives. session builds a dynamic proxy HttpSession
 * over a live attribute map. Because the helper is static state in ProbeUtils, the @After method
 * clears it so no test sees a helper left behind by another.
 */
package com.welnomex.command.http;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

import com.ibm.tivoli.itcam.toolkit.ai.requestmapper.config.IRequestMapperContextEngine;
import com.welnomex.command.RequestInfo;
import com.welnomex.mapper.MappedRequest;
import com.welnomex.probe.ProbeUtils;

public class HttpSessionsAnalizerTest
{
    /**
     * There is one shared set, so assertSame proves the analizer returns the helper's own set
     * object.
     */
    static final Set SESSIONS = new HashSet(Collections.singleton("session-1"));

    // the application server's helper: knows the sessions and their users
    static class Helper implements IHttpHelper
    {
        /**
         * Holds the map given to functionGetHttpSession, so the test can check that the same map
         * object arrives at the helper.
         */
        Map lastInputs;
        public RequestInfo getRequestInfo(int keyGroup) { return null; }
        public void registerHTTPSession(Object session) { }
        public Map getActiveSessionsMap() { return null; }
        public Map getSessionUserNamesMap() { return null; }
        public int getLiveServletSessionCount() { return 1; }
        /**
         * Every session's user is "alice", which the pattern "al*" matches and "bob" does not.
         */
        public String getUserId(Object httpSession) { return "alice"; }
        public MappedRequest getMappedRequest(String path, Object context, IRequestMapperContextEngine engine) { return null; }
        public Set functionGetHttpSession(Map inputs) { lastInputs = inputs; return SESSIONS; }
        public Set functionGetHttpSessionAttribute(Map inputs) { return SESSIONS; }
        public Set functionInvalidateHttpSession(Map inputs) { return SESSIONS; }
        public boolean isRequestMapperInUse() { return false; }
        public void incrementSessionCount() { }
        public void decrementSessionCount() { }
    }

    /**
     * The proxy answers getAttributeNames with an enumeration and every other call by looking up
     * its first argument in the map, which serves getAttribute.
     */
    static HttpSession session(final Map attributes)
    {
        return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class },
            new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] args)
                {
                    if (method.getName().equals("getAttributeNames"))
                        return new Vector(attributes.keySet()).elements();
                    return attributes.get(args[0]);
                }
            });
    }

    static Map inputs(String key, Object value)
    {
        Map inputs = new HashMap();
        inputs.put(key, value);
        return inputs;
    }

    @After
    public void unregister()
    {
        ProbeUtils.setHttpHelper(null);
    }

    @Test
    public void commandsGoToTheRegisteredHelper()
    {
        Helper helper = new Helper();
        ProbeUtils.setHttpHelper(helper);
        Map inputs = inputs("sf.username", "al*");
        assertSame(SESSIONS, HttpSessionsAnalizer.functionGetHttpSession(inputs));
        assertSame(inputs, helper.lastInputs);
        assertSame(SESSIONS, HttpSessionsAnalizer.functionGetHttpSessionAttribute(inputs));
        assertSame(SESSIONS, HttpSessionsAnalizer.functionInvalidateHttpSession(inputs));

        // With no helper registered, both get commands return empty sets while invalidate returns
        // null.
        ProbeUtils.setHttpHelper(null);
        assertTrue(HttpSessionsAnalizer.functionGetHttpSession(inputs).isEmpty());
        assertTrue(HttpSessionsAnalizer.functionGetHttpSessionAttribute(inputs).isEmpty());
        assertNull(HttpSessionsAnalizer.functionInvalidateHttpSession(inputs));
    }

    @Test
    public void sessionDetailsThroughTheirFilters()
    {
        Map attributes = new HashMap();
        attributes.put("cart", Integer.valueOf(3));
        attributes.put("lock", new Object());
        HttpSession session = session(attributes);

        ProbeUtils.setHttpHelper(new Helper());
        DetailFilter user = new DetailStringFilter("sf.username");
        // getSessionUserName asks the registered helper and gets "alice". DetailStringFilter turns
        // "al*" into the quoted text "al" followed by .*, which matches the whole value.
        assertTrue(user.apply(SessionDetail.getSessionUserName(session), inputs("sf.username", "al*")));
        // "bob" contains no "*", so it must equal the entire value, and it does not.
        assertFalse(user.apply(SessionDetail.getSessionUserName(session), inputs("sf.username", "bob")));
        // With no "sf.username" input the pattern is null, and a null pattern matches everything,
        // even a null value.
        assertTrue(user.apply(null, new HashMap()));
        ProbeUtils.setHttpHelper(null);
        // Without a helper the user name is null, and a null value fails any pattern other than
        // null, empty or "*".
        assertFalse(user.apply(SessionDetail.getSessionUserName(session), inputs("sf.username", "al*")));

        // getSessionAttributes maps each name to String.valueOf its value. A name pattern of "ca*"
        // alone passes through the "cart" entry, and adding the value "4" fails because cart reads
        // as "3".
        DetailFilter attribute = new DetailHashEntryFilter("sf.attributename", "sf.attributevalue");
        Map attributeInputs = inputs("sf.attributename", "ca*");
        assertTrue(attribute.apply(SessionDetail.getSessionAttributes(session), attributeInputs));
        attributeInputs.put("sf.attributevalue", "4");
        assertFalse(attribute.apply(SessionDetail.getSessionAttributes(session), attributeInputs));

        // only the serializable Integer counts towards the size
        Long size = new Long(SessionDetail.getSessionSize(session));
        assertTrue(size.longValue() > 0);
        // Removing the unserializable attribute leaves the size unchanged, which shows it had
        // contributed 0.
        attributes.remove("lock");
        assertEquals(size.longValue(), SessionDetail.getSessionSize(session));
        // Per the assertions, the filter passes when the value exceeds the bound, whether the
        // bound is a Long or a String. It fails when the two are equal and treats "*" as no limit.
        DetailFilter bigger = new DetailGreaterFilter("sf.sessionsize");
        assertTrue(bigger.apply(size, inputs("sf.sessionsize", new Long(size.longValue() - 1))));
        assertFalse(bigger.apply(size, inputs("sf.sessionsize", size.toString())));
        assertTrue(bigger.apply(size, inputs("sf.sessionsize", "*")));
    }
}
