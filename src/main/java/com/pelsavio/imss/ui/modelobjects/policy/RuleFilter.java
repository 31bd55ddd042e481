/*
 * Decides whether one stored mail rule, read from a database row, passes a filter made of a route,
 * a rule category and an entity, and returns the rule's condition type or -1. The setters fill in
 * the filter, and setEntity splits an "id:type:name" string into entity_id, entity_type and
 * entity_name. pass checks the route digit and the has_*_filter columns, then builds a Rule from
 * rule_value and hands it to the group, wildcard or LDAP matcher that entity_type selects. Each
 * matcher first uses the rule's exception pairs to decide whether the entity is excluded as sender
 * or as recipient, and then looks for it in the rule's recipient and sender lists, gated by the
 * rule's direction. The wildcard and group helpers share and reload one AddressGroup field, and
 * LDAP checks go through LdapJNI with the LDAPAccess settings.
 */
package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * A filter keeps its settings across pass calls, so one instance can be run over many rows, but
 * each call overwrites ruleObj and may reload group.
 */
public class RuleFilter extends BaseObject 
{
    public RuleFilter()
    {
        // Each pass call builds its own Rule, so this one only gives ruleObj a value before the
        // first row is tested.
        ruleObj = new Rule( localVal );
        // The defaults accept everything: route 5 and type 1 match any row, and entity "all" skips
        // entity matching.
        route = 5;
        type = 1;
        entity = "all";
        matchSender = true;
        matchRecipient = true;
        // The group helpers still recreate this object if it is ever null, because several of them
        // reload it by id.
        group = new AddressGroup();
    }

    //route 5 matches every route
    public void setRoute( int route)
    {
        this.route = route;
    }

    //route 5 matches every route
    public int getRoute( )
    {
        return route;
    }

    //type 1=all, 2=virus, 3=spam, 4=attachment, 5=content, 6=size, 7=other
    public void setType( int type )
    {
        this.type = type;
    }
    
    //type 1=all, 2=virus, 3=spam, 4=attachment, 5=content, 6=size, 7=other
    public int getType( )
    {
        return type;
    }

    //entity "all" or "id:type:name"; type 2=ldap group, 5=group, 6=wildcard
    public void setEntity( String entity )
    {
        // The raw string is kept even when parsing fails, and the parsed fields then keep their
        // earlier values. On a fresh filter entity_type stays 0, so pass returns -1 for every row.
        // A null entity throws NullPointerException at the equals call.
        this.entity = entity;

        // The comparison is case-sensitive, so "ALL" is parsed as an id:type:name string and
        // fails.
        if( !entity.equals( "all") )
        {
            if( !this.parseEntityString( entity ) )
            {
                debugLog.error( "parse entity filter string failed." );
            }
        }
    }

    //entity "all" or "id:type:name"; type 2=ldap group, 5=group, 6=wildcard
    public String getEntity()
    {
        return entity;
    }

    public void setMatchSender( boolean cond )
    {
        matchSender = cond;
    }

    public void setMatchRecipient( boolean cond )
    {
        matchRecipient = cond;
    }

    // return:
    // -1: not match
    // otherwise the condition type of the matching rule
    public int pass(ResultSet rset)
    {
        boolean routeOK = false;
        boolean typeOK = false;
        boolean entityOK = false;
        int filterCond = 0;

        try 
        {
            // The route is the single digit at index 2 of rule_value. A null value, a value
            // shorter than three characters or a non-digit throws, and the catch turns that into
            // -1.
            String value = rset.getString("rule_value");
            int rule_route=Integer.parseInt(value.substring(2,3));
            // Route 5 on either side acts as a wildcard. Otherwise the routes must be equal,
            // except that a rule with route 3 also covers filter routes up to 3. Example: filter
            // route 1 against rule route 3 passes, while filter route 4 against rule route 3
            // fails.
            if ( route == 5 || rule_route == 5 )
            {
                routeOK = true;
            } 
            else if (rule_route == route)
            {
                routeOK = true;
            } 
            else if (rule_route==3 && route<=rule_route )
            {
                routeOK = true;
            }

            if (!routeOK) 
            {
                return -1;
            }
            
            // Only a type-2 (virus) filter flags the rule as a virus rule; with type 1 the flag
            // stays false even when the row has a virus filter.
            boolean virusRule = false;
            
            if ( type == 1 )
            {
                typeOK = true;
            }
            else
            {
                // Each category maps to one has_*_filter column that must hold 1, and category 7
                // accepts either the time-range column or the other column. A type outside 1 to 7
                // falls to default and leaves typeOK false, so the row is rejected.
                switch( type )
                {
                case 2:
                    if (rset.getInt("has_virus_filter")==1) 
                    {
                        typeOK = true;
                        virusRule = true;
                    }
                    break;
                case 3:
                    if(rset.getInt("has_spam_filter")==1) 
                    {
                        typeOK = true;
                    }
                    break;
                case 4:
                    if (rset.getInt("has_attachment_filter")==1) 
                    {
                        typeOK = true;
                    }
                    break;
                case 5:
                    if (rset.getInt("has_content_filter")==1) 
                    {
                        typeOK = true;
                    }
                    break;
                case 6:
                    if (rset.getInt("has_size_filter")==1) 
                    {
                        typeOK = true;
                    }
                    break;
                case 7:
                    if( rset.getInt( "has_time_range_filter" ) == 1 || 
                        rset.getInt( "has_other_filter") == 1 )
                    {
                        typeOK = true;
                    }
                    break;
                default:
                    ;
                }
            }
            
            if (!typeOK) 
            {
                return -1;
            }     

            // A fresh Rule replaces ruleObj on every call that gets this far, so afterwards the
            // field holds the last such row, whether it matched or not.
            ruleObj = new Rule( localVal );
            ruleObj.setValue(value);
            ruleObj.setVirusRule( virusRule );

            debugLog.debug( "set rule value done." );

            String str = null;
            
            // A null result from parseCommonField rejects the row; otherwise getConditionType
            // reads the value that pass returns on success from this result.
            if( ( str = ruleObj.parseCommonField(value) )== null)
            {
                return -1;
            }

            filterCond = ruleObj.getConditionType( str );
            debugLog.debug( "get condition from rule done, condition=" + filterCond );

            // Entity "all" accepts any row that passed the route and type checks. Otherwise
            // entity_type picks the matcher: 5 compares group ids, 6 matches entity_name as a
            // wildcard address, and 2 treats entity_name as an LDAP entry. Any other entity_type,
            // including 0 after a failed parse, leaves entityOK false.
            if ( entity.equals("all") )
            {
                entityOK = true;
            }
            else
            {
                debugLog.debug( "try to match entity, entity=" + entity + ", id=" + entity_id + ", type=" + entity_type + ", name=" + entity_name );
                switch( entity_type )
                {
                case 5:
                    if( isGroupMatchRule( entity_id, ruleObj ) )
                    {
                        entityOK = true;
                    }
                    break;
                case 6:
                    if( isWilcardMatchRule( entity_name, ruleObj ) )
                    {
                        entityOK = true;
                    }
                    break;
                case 2:
                    if( isLDAPMatchRule( entity_name, ruleObj ) )
                    {
                        entityOK = true;
                    }
                    break;
                default:
                    //do nothing
                }
            }

            if( entityOK )
            {
                return filterCond;
            }
        } 
        catch (Exception e) 
        {
            // Any exception, such as a missing column or a bad route digit, is logged, and the
            // method falls through to -1.
            e.printStackTrace();
            debugLog.error( e.getMessage() );
        }
            
        return -1;
    }

    /**
     * Splits only on the first two colons, so the name may itself contain colons: "12:6:a:b" gives
     * id 12, type 6 and name "a:b". Returns false when either colon is missing, and if only the
     * second one is missing entity_id has already been overwritten.
     */
    private boolean parseEntityString( String entity )
    {
        String entityStr = entity;

        debugLog.debug( "entity string=" + entityStr );

        int index = entityStr.indexOf(':');
        if( index == -1 )
        {
            return false;
        }
        else
        {
            entity_id = Utility.getIntFromStr( entityStr.substring( 0, index ) );
        }

        entityStr = entityStr.substring( index+1 );

        //finding entity type
        index = entityStr.indexOf(':');
        if( index == -1 )
        {
            return false;
        }
        else
        {
            entity_type = Utility.getIntFromStr( entityStr.substring( 0, index ) );
        }
        entity_name = entityStr.substring( index+1 );

        return true;
    }

    /**
     * Returns true at the first list entry that Utility.isEmailAddrContainsAnother accepts with
     * addr as the first argument; an empty list gives false.
     */
    private boolean isWilcardMatchAddrList( String addr, ArrayList list )
    {
        for( int i=0; i<list.size(); ++i )
        {
            if( Utility.isEmailAddrContainsAnother( addr, (String)list.get(i) ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Loads groupId into the shared group field and replaces whatever group it held, so a caller
     * that loops over group.getAddrList() must copy that list before calling this inside the loop.
     * Returns false both when the group cannot be loaded and when no member matches.
     */
    private boolean isWildcardMatchGroup( String addr, int groupId )
    {
        debugLog.debug( "Enter isWildcardMatchGroup(), addr=" + addr + ", gorupid=" + groupId );
        if( group == null )
        {
            group  = new AddressGroup();
        }
        if( !group.initById( groupId ) )
        {
            return false;
        }

        ArrayList list = group.getAddrList();
        for (int j=0; j<list.size();j++)
        {
            debugLog.debug( "addr=" + addr + ", list in i=" + list.get(j) );
            if( Utility.isEmailAddrContainsAnother( addr, (String)list.get(j) ) )
            {
                return true;
            }
        }

        return false;        
    }

    /**
     * Entries look like "id:..." or a bare id. A group that fails to load ends the whole search
     * with false instead of going on to the next entry.
     */
    private boolean isWilcardMatchAddrGroupList( String addr, ArrayList groupList )
    {
        for( int i=0; i<groupList.size(); ++i )
        {
            String groupStr = (String)groupList.get(i);
            // Only the part before the first colon is the id, so "7:Sales" and "7" both give 7.
            int groupId = Utility.getIntFromStr( groupStr.indexOf(':') < 0 ? groupStr : groupStr.substring( 0, groupStr.indexOf(':')) );
            if( group == null )
            {
                group = new AddressGroup();
            }
            if( !group.initById( groupId ) )
            {
                return false;
            }

            ArrayList list = group.getAddrList();
            for( int j=0; j<list.size(); ++j )
            {
                if( Utility.isEmailAddrContainsAnother( addr, (String)list.get(j) ) )
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Tests one address against the exception union. Type-0 entries are wildcard addresses
     * compared directly, type-2 entries are address groups loaded through isWildcardMatchGroup,
     * and entries of any other type, such as LDAP ones, are ignored here. An empty union gives
     * false.
     */
    private boolean isExcpUnionContainsWildcard( ArrayList union, String addr )
    {
        for( int i=0; i<union.size(); ++i )
        {
            AddrShowObj showObj = (AddrShowObj)union.get(i);
            if( showObj.getType() == 0 )
            {
                if( Utility.isEmailAddrContainsAnother( addr, showObj.getNameString() ) )
                {
                    return true;
                }
            }
            else if( showObj.getType() == 2 )
            {
                if( isWildcardMatchGroup( addr, showObj.getGroupId() ) )
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true only when every member of the group is covered by some type-0 or type-2 union
     * entry. A group with no members passes with true, and a group that fails to load gives false.
     */
    private boolean isExcpUnionContainsGroup( ArrayList union, int groupId )
    {
        debugLog.debug( "enter isExcpUnionContainsGroup, union.size()=" + union.size() + ", groupid=" + groupId );

        if( group == null )
        {
            group = new AddressGroup();
        }

        if( !group.initById( groupId ) )
        {
            return false;
        }

        // a copy: isWildcardMatchGroup below reloads the shared group
        ArrayList list = new ArrayList( group.getAddrList() );
        for( int i=0; i<list.size(); ++i )
        {
            String addr = (String)list.get(i);
            debugLog.debug( "addr=" +addr );
            boolean match = false;
            for( int j=0; j<union.size(); ++j )
            {
                AddrShowObj showObj = (AddrShowObj)union.get(j);
                if( showObj.getType() == 0 )
                {
                    if( Utility.isEmailAddrContainsAnother( addr, showObj.getNameString() ) )
                    {
                        match = true;
                        break;
                    }
                }
                else if( showObj.getType() == 2 )
                {
                    if( isWildcardMatchGroup( addr, showObj.getGroupId() ) )
                    {
                        match = true;
                        break;
                    }
                }
            }

            // A single uncovered member is enough to reject the whole group.
            if( !match )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Only type-1 union entries are consulted, each as an LDAP group that must contain ldapStr;
     * the native call returning 0 means that it does. When LDAP is unavailable or disabled the
     * result is false, without looking at the union.
     */
    private boolean isExcpUnionContainsLDAP( ArrayList union, String ldapStr )
    {
        LDAPAccess ldapAccess = LDAPAccess.getInstance();

        if( ldapAccess != null && ldapAccess.isEnabled() )
        {
            debugLog.debug( "ldapStr=" + ldapStr + ", union.size=" + union.size() );
            for( int i=0; i<union.size(); ++i )
            {
                AddrShowObj showObj = (AddrShowObj)union.get(i);
                debugLog.debug( "showObj.type=" + showObj.getType() + ", showObj.nameStr=" + showObj.getNameString() );
                if( showObj.getType() == 1 )
                {
                    try 
                    {
                        // UTF-8 is a charset that every Java platform must support, so the empty
                        // catch below is not reached.
                        byte[] ldapStrBytes = ldapStr.getBytes( "UTF-8" );
                        byte[] groupBytes = showObj.getNameString().getBytes( "UTF-8" );
                        if( LdapJNI.isLDAPGroupContainAnotherUTF8( 
                                ldapAccess.getVenderType(), 
                                ldapAccess.getAuthMode(),
                                ldapAccess.getHost(), 
                                ldapAccess.getPort(),
                                ldapAccess.getUsername(), 
                                ldapAccess.getPassword(), 
                                ldapAccess.getBaseDN(), 
                                ldapStrBytes, groupBytes ) == 0 )
                        {
                            return true;
                        }
                    }
                    catch( UnsupportedEncodingException e ) 
                    { 
                    
                    }
                }
            }           

        }
        else
        {
            return false;
        }
        
        return false;
    }

    //type=0 recipient, type=1 sender
    private boolean isExcpUnionContainsRule( ArrayList union, Rule rule, int type )
    {
        // Decides whether the exception union covers every address the rule lists on one side. It
        // checks all wildcard entries (list kind 0), then all group entries (kind 2), then all
        // LDAP entries (kind 1), and stops at the first uncovered one. A side with no entries of
        // any kind yields true, even for an empty union.
        boolean notContain = false;
        
        // A direction-3 rule is tested only against the catch-all address "*@*", and its address
        // lists are ignored.
        if( rule.getDirection() == 3 )
        {
            if( isExcpUnionContainsWildcard( union, "*@*" ) )
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        ArrayList list = rule.getAddrList( type, 0 );
        for( int i=0; i<list.size(); ++i )
        {
            if( !isExcpUnionContainsWildcard( union, (String)list.get(i) ) )
            {
                notContain = true;
                break;
            }
        }

        if( notContain )
        {
            return false;
        }
        
        list = rule.getAddrList( type, 2 );
        for( int i=0; i<list.size(); ++i )
        {
            String groupStr = (String)list.get(i);
            // Group entries have the form "id:...", or a bare id when the name lookup failed.
            int groupId = Utility.getIntFromStr( groupStr.indexOf(':') < 0 ? groupStr : groupStr.substring( 0, groupStr.indexOf(':')) );
            if( group == null )
            {
                group = new AddressGroup();
            }
            if( !isExcpUnionContainsGroup( union, groupId ) )
            {
                notContain = true;
                break;
            }
        }

        if( notContain )
        {
            return false;
        }
        
        list = rule.getAddrList( type, 1 );
        for( int i=0; i<list.size(); ++i )
        {
            if( !isExcpUnionContainsLDAP( union, (String)list.get(i) ) )
            {
                notContain = true;
                break;
            }
        }

        if( notContain )
        {
            return false;
        }

        return true;
    }
    
    /**
     * Tests whether a wildcard address is selected by the rule, in two stages. First, for each
     * side the filter asks about, it gathers the opposite ends of the exception pairs whose near
     * end covers addr, by wildcard or by group; if that union covers all of the rule's addresses
     * on the other side, addr is excluded on this side. Then, unless both sides are excluded, it
     * looks for addr in the recipient lists and after that in the sender lists, each search gated
     * by the rule's direction.
     */
    private boolean isWilcardMatchRule( String addr, Rule rule )
    {
        boolean ret = false;
        debugLog.debug( "Enter isWilcardMatchRule() in RuleFilter.java" );

        // A side the filter does not ask about starts out excluded, so turning off both
        // matchSender and matchRecipient always yields false.
        boolean recipientExcluded = !matchRecipient;
        boolean senderExcluded = !matchSender;
        debugLog.debug( "matchSender=" + matchSender + ", matchRecipient=" + matchRecipient );

        if( matchSender )
        {
            //check expcetion union sender 
            ArrayList unionRecipientExcp = new ArrayList();
            for( int i=0; i<rule.getExceptionPairList().size(); ++i )
            {
                ExceptionPair excp = 
                    (ExceptionPair)rule.getExceptionPairList().get(i);
                //wildcard
                if( excp.getFrom().getType() == 0 && Utility.isEmailAddrContainsAnother( addr, excp.getFrom().getNameString() ) )
                {
                    // Pairs whose sender end covers addr contribute their recipient end, and this
                    // union is then checked against the rule's recipients (side 0).
                    unionRecipientExcp.add( excp.getTo() );
                }

                //group
                if( excp.getFrom().getType() == 2 && isWildcardMatchGroup( addr, excp.getFrom().getGroupId() ) )
                {
                    unionRecipientExcp.add( excp.getTo() );
                }
            }

            // If the collected recipient ends cover all of the rule's recipients, the sender side
            // is excluded from the search below.
            if( isExcpUnionContainsRule( unionRecipientExcp, rule, 0 ) )
            {
                senderExcluded = true;
            }
        }

        if( matchRecipient )
        {
            //check expcetion union  recipients 
            ArrayList unionSenderExcp = new ArrayList();
            for( int i=0; i<rule.getExceptionPairList().size(); ++i )
            {
                ExceptionPair excp = 
                    (ExceptionPair)rule.getExceptionPairList().get(i);
                //wildcard
                if( excp.getTo().getType() == 0 && Utility.isEmailAddrContainsAnother( addr, excp.getTo().getNameString() ) )
                {
                    // Mirror of the sender pass: pairs whose recipient end covers addr contribute
                    // their sender end, which are checked against the rule's senders (side 1).
                    unionSenderExcp.add( excp.getFrom() );
                }

                //group
                if( excp.getTo().getType() == 2 && isWildcardMatchGroup( addr, excp.getTo().getGroupId() ) )
                {
                    unionSenderExcp.add( excp.getFrom() );
                }
            }

            if( isExcpUnionContainsRule( unionSenderExcp, rule, 1 ) )
            {
                recipientExcluded = true;
            }
        }

        debugLog.debug( "senderExclude=" + senderExcluded + ", recipientExclude=" + recipientExcluded );

        if( senderExcluded && recipientExcluded )
        {
            return false;
        }

        // Recipient lists are searched for directions 1, 2 and 5 when the recipient side is open,
        // and for direction 3 when either side is open. Any other direction value skips both
        // searches and returns false. Example: direction 3 with the sender side excluded but the
        // recipient side open still searches the recipients.
        if( !recipientExcluded && ( rule.getDirection() == 1 || rule.getDirection() == 2 || rule.getDirection() == 5 )
            || ( !recipientExcluded || !senderExcluded ) && rule.getDirection() == 3 )
        {
        //check recipients
            debugLog.debug( "Enter check recipients" );

            ArrayList list = rule.getAddrList( 0, 0 );
            if( isWilcardMatchAddrList( addr, list ) )
            {
                ret = true;
            }
            else
            {
                ret = false;
            }

            //check group recipients
            if( !ret )
            {
                debugLog.debug( "wildcard recipients not match, try group recipients" );
                list = rule.getAddrList( 0, 2 );
                // Group recipients are tried only after no wildcard recipient matched.
                if( isWilcardMatchAddrGroupList( addr, list ) )
                {
                    ret = true;
                }
                else
                {
                    ret = false;
                }
            }
        }
        
        if( ret )
        {
            return true;
        }

        debugLog.debug( "recipients not match, try senders" );
        //check senders 
        if( !senderExcluded && ( rule.getDirection() == 1 || rule.getDirection() == 2 || rule.getDirection() == 5 ) )
        {
            debugLog.debug( "Enter check senders." );

            // Senders are searched only for directions 1, 2 and 5, never for direction 3, in the
            // same order as recipients: wildcard entries first, then groups.
            ArrayList list = rule.getAddrList( 1, 0 );
            if( isWilcardMatchAddrList( addr, list ) )
            {
                ret = true;
            }
            else
            {
                ret = false;
            }

            //check group senders
            if( !ret )
            {
                debugLog.debug( "wildcard senders not match, try group senders" );
                list = rule.getAddrList( 1, 2 );
                if( isWilcardMatchAddrGroupList( addr, list ) )
                {
                    ret = true;
                }
                else
                {
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * True when any list entry names an LDAP group that the native lookup, by returning 0, reports
     * as containing addr. LDAP missing or disabled gives false, and so does an empty list.
     */
    private boolean isLdapMatchList( String addr, ArrayList list )
    {
        LDAPAccess ldapAccess = LDAPAccess.getInstance();
        
        if( ldapAccess != null && ldapAccess.isEnabled() )
        {
            for( int i=0; i<list.size(); ++i )
            {
                try 
                {
                    byte[] addrBytes = addr.getBytes( "UTF-8" );
                    byte[] groupBytes = ((String)list.get(i)).getBytes( "UTF-8" );
                    if( LdapJNI.isLDAPGroupContainAnotherUTF8( 
                            ldapAccess.getVenderType(), 
                            ldapAccess.getAuthMode(),
                            ldapAccess.getHost(), 
                            ldapAccess.getPort(),
                            ldapAccess.getUsername(), 
                            ldapAccess.getPassword(), 
                            ldapAccess.getBaseDN(), 
                            addrBytes, groupBytes ) == 0 )
                    {
                        return true;
                    }
                }
                catch( UnsupportedEncodingException e )
                {
                    
                }
            }           

        }
        else
        {
            return false;
        }


        return false;
    }

    /**
     * Follows the same two-stage flow as isWilcardMatchRule, but the exceptions and address lists
     * are compared through LDAP group membership (type-1 entries and list kind 1).
     */
    private boolean isLDAPMatchRule( String addr, Rule rule )
    {
        boolean ret = false;
        debugLog.debug( "Enter isLDAPMatchRule() in RuleFilter.java" );

        // A rule selected by the catch-all address "*@*" matches any LDAP entity at once, before
        // LDAP is checked, so such rules pass even with LDAP off.
        if( isWilcardMatchRule( "*@*", rule ) )
        {
            return true;
        }

        LDAPAccess ldapAccess = LDAPAccess.getInstance();
        
        // Apart from that shortcut, LDAP must be reachable through LDAPAccess; otherwise nothing
        // matches.
        if( ldapAccess != null && ldapAccess.isEnabled() )
        {
        }
        else
        {
            return false;
        }

        boolean recipientExcluded = !matchRecipient;
        boolean senderExcluded = !matchSender;

        if( matchSender )
        {
            //check expcetion union sender 
            ArrayList unionRecipientExcp = new ArrayList();
            for( int i=0; i<rule.getExceptionPairList().size(); ++i )
            {
                ExceptionPair excp = 
                    (ExceptionPair)rule.getExceptionPairList().get(i);

                //ldap group
                if( excp.getFrom().getType() == 1 )
                {
                    // Only type-1 sender ends are tested here; wildcard and group exception ends
                    // are never compared with an LDAP entity.
                    try 
                    {
                        byte[] addrBytes = addr.getBytes( "UTF-8" );
                        byte[] groupBytes = excp.getFrom().getNameString().getBytes( "UTF-8" );
                        if( LdapJNI.isLDAPGroupContainAnotherUTF8( 
                                ldapAccess.getVenderType(), 
                                ldapAccess.getAuthMode(),
                                ldapAccess.getHost(), 
                                ldapAccess.getPort(),
                                ldapAccess.getUsername(), 
                                ldapAccess.getPassword(), 
                                ldapAccess.getBaseDN(), 
                                addrBytes, groupBytes ) == 0 )
                        {
                            unionRecipientExcp.add( excp.getTo() );
                        }
                    }
                    catch( UnsupportedEncodingException e ) 
                    { 
                    
                    }
                }
            }

            if( isExcpUnionContainsRule( unionRecipientExcp, rule, 0 ) )
            {
                senderExcluded = true;
            }
        }

        if( matchRecipient )
        {
            //check expcetion union recipients 
            ArrayList unionSenderExcp = new ArrayList();
            for( int i=0; i<rule.getExceptionPairList().size(); ++i )
            {
                ExceptionPair excp = 
                    (ExceptionPair)rule.getExceptionPairList().get(i);
                
                debugLog.debug( "excp.recp.type=" + excp.getTo().getType() + ", excp.recp.str=" + excp.getTo().getNameString() );

                //ldap group
                if( excp.getTo().getType() == 1 )
                {
                    try 
                    {
                        byte[] addrBytes = addr.getBytes( "UTF-8" );
                        byte[] groupBytes = excp.getTo().getNameString().getBytes( "UTF-8" );
                        if( LdapJNI.isLDAPGroupContainAnotherUTF8( 
                                ldapAccess.getVenderType(), 
                                ldapAccess.getAuthMode(),
                                ldapAccess.getHost(), 
                                ldapAccess.getPort(),
                                ldapAccess.getUsername(), 
                                ldapAccess.getPassword(), 
                                ldapAccess.getBaseDN(), 
                                addrBytes, groupBytes ) == 0 )
                        {
                            unionSenderExcp.add( excp.getFrom() );
                        }
                    }
                    catch( UnsupportedEncodingException e ) 
                    { 
                    
                    }
                }
            }

            if( isExcpUnionContainsRule( unionSenderExcp, rule, 1 ) )
            {
                recipientExcluded = true;
            }
        }

        debugLog.debug( "senderExclude=" + senderExcluded + ", recipientExclude=" + recipientExcluded );

        if( senderExcluded && recipientExcluded )
        {
            return false;
        }

        if( !recipientExcluded && ( rule.getDirection() == 1 || rule.getDirection() == 2 || rule.getDirection() == 5 )
            || ( !recipientExcluded || !senderExcluded ) && rule.getDirection() == 3 )
        {
        //check recipients
            debugLog.debug( "Enter check recipients." );
            // Only the LDAP entries (kind 1) of the recipient list are searched; wildcard and
            // group recipients are not consulted for an LDAP entity.
            ArrayList list = rule.getAddrList( 0, 1 );
            if( isLdapMatchList( addr, list ) )
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }

        if( ret )
        {
            return true;
        }


        debugLog.debug( "recipients not match, try senders" );
        //check senders 
        if( !senderExcluded && ( rule.getDirection() == 1 || rule.getDirection() == 2 || rule.getDirection() == 5 ) )
        {
            // The sender side likewise uses only kind-1 entries, and only for directions 1, 2 and
            // 5.
            ArrayList list = rule.getAddrList( 1, 1 );
            if( isLdapMatchList( addr, list ) )
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Matches by id only, never by membership: the part of each entry before the first colon is
     * parsed and compared, so "7:Sales" matches id 7.
     */
    private boolean isGroupMatchList( int id, ArrayList list )
    {
        debugLog.debug( "id="+ id);
        for( int i=0; i<list.size(); ++i )
        {
            String tempStr = (String)list.get(i);
            debugLog.debug( "tempStr=" + tempStr );
            int groupId = Utility.getIntFromStr( tempStr.indexOf(":") < 0 ? tempStr : tempStr.substring(0, tempStr.indexOf(":") ) );
            
            if( groupId == id )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * This uses the same flow as isLDAPMatchRule but matches on group ids; address groups need no
     * LDAP, so it also works with LDAP off.
     */
    private boolean isGroupMatchRule( int id, Rule rule )
    {
        boolean ret = false;
        debugLog.debug( "Enter isGroupMatchRule() in RuleFilter.java, matchSender=" + matchSender + ", matchRecipient=" + matchRecipient );
        // As in isLDAPMatchRule, a rule that covers "*@*" matches every group straight away.
        if( isWilcardMatchRule( "*@*", rule ) )
        {
            return true;
        }

        boolean recipientExcluded = !matchRecipient;
        boolean senderExcluded = !matchSender;

        if( matchSender )
        {
            //check expcetion union sender 
            ArrayList unionRecipientExcp = new ArrayList();
            for( int i=0; i<rule.getExceptionPairList().size(); ++i )
            {
                ExceptionPair excp = 
                    (ExceptionPair)rule.getExceptionPairList().get(i);

                //group
                if( excp.getFrom().getType() == 2 && excp.getFrom().getGroupId() == id )
                {
                    // An exception end counts only when it names the same group id; a pair that
                    // names another group or a member address is not considered.
                    unionRecipientExcp.add( excp.getTo() );
                }
            }

            if( isExcpUnionContainsRule( unionRecipientExcp, rule, 0 ) )
            {
                senderExcluded = true;
            }
        }

        if( matchRecipient )
        {
            //check expcetion union recipients 
            ArrayList unionSenderExcp = new ArrayList();
            for( int i=0; i<rule.getExceptionPairList().size(); ++i )
            {
                ExceptionPair excp = 
                    (ExceptionPair)rule.getExceptionPairList().get(i);

                //group
                if( excp.getTo().getType() == 2 && excp.getTo().getGroupId() == id )
                {
                    unionSenderExcp.add( excp.getFrom() );
                }
            }

            if( isExcpUnionContainsRule( unionSenderExcp, rule, 1 ) )
            {
                recipientExcluded = true;
            }
        }

        debugLog.debug( "senderExclude=" + senderExcluded + ", recipientExclude=" + recipientExcluded );

        if( senderExcluded && recipientExcluded )
        {
            return false;
        }

        if( !recipientExcluded && ( rule.getDirection() == 1 || rule.getDirection() == 2 || rule.getDirection() == 5 )
            || ( !recipientExcluded || !senderExcluded ) && rule.getDirection() == 3 )
        {
        //check recipients
            debugLog.debug( "Enter check recipients." );
            // Only group entries (kind 2) are compared, by id through isGroupMatchList.
            ArrayList list = rule.getAddrList( 0, 2 );
            if( isGroupMatchList( id, list ) )
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }

        if( ret )
        {
            return true;
        }


        debugLog.debug( "recipients not match, try senders" );
        //check senders 
        if( !senderExcluded && ( rule.getDirection() == 1 || rule.getDirection() == 2 || rule.getDirection() == 5 ) )
        {
            ArrayList list = rule.getAddrList( 1, 2 );
            if( isGroupMatchList( id, list ) )
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }

        return ret;
    }
    
    /**
     * Rebuilt on every pass call that gets past the type check, and handed to the entity matchers
     * as their rule argument.
     */
    Rule ruleObj;
    private int route;
    private int type;

    private String entity;
    /**
     * Filled by parseEntityString from entity; a later failed parse leaves the earlier values in
     * place.
     */
    private int entity_id = 0;
    private int entity_type = 0;
    private String entity_name = "";

    /**
     * When one of these is false, the matchers treat that side as excluded from the start.
     */
    boolean matchSender;
    boolean matchRecipient;
    
    /**
     * Scratch group that each group lookup reloads by id; its contents reflect only the latest
     * initById call, which is why isExcpUnionContainsGroup copies the member list before
     * iterating.
     */
    AddressGroup group;
}
