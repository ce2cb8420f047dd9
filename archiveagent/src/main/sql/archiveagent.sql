-- key blocks handed out by com.welnomex.common.database.SequenceGen (common); nextkey = first key not yet given out
create table sequencegen (tablename varchar(64) primary key, nextkey integer not null);
-- TextStringRefTable(config, "PROBES", "id", "probeid", PROBES_SEQ_BLOCK); its range query names the column id literally
create table probes (id integer primary key, probeid varchar(255) not null unique);
-- joined by DataTrimManager/MarkDeletingDataManager when adminserver is set; no agent fills it
create table servers (probeid varchar(255), admin_server text, app_server text);

-- method queue
create table request (request_id integer primary key, probeid integer, currenttime timestamp not null,
  servername text, threadid text, requesttype integer, starttime bigint, endtime bigint, residenttime bigint,
  accumulatedcputime bigint, idletime bigint, url text, requestname text, applicationname text, username text,
  methodtracewrapped boolean, methodtracecorrupted boolean, monitorlevel smallint, multiplier double precision,
  multiserver boolean, multiserverrequesttype integer, threadtype integer, requestsampled boolean, insertgps boolean,
  clearedsample integer, complexname text, currentclassname text, currentmethodname text, lastknownaction integer,
  lastknownregion text, messagedatasegment bytea);
-- one row per trace element; RequestLevelRecord columns first, MethodRecord columns last (threadid and seq are shared)
create table method (request_id integer not null, probeid integer, currenttime timestamp not null, seq integer,
  requesttype integer, enterexit smallint, threadid integer, messageid text, stackdepth smallint,
  wallclockinmicrosecond bigint, cpuclock bigint, requestname text, applicationname text, url text, username text,
  servername text, queuename text, selector text, eisname text, operation text, functionname text, queuemanager text,
  optionstring text, mqactiontype integer, emailserverurl text, emailsubject text, providerurl text, lookupname text,
  messagedatasegment bytea, destinationname text, origtermname text, threadtype integer, imsrecord boolean,
  destructiveget boolean, modlevel smallint, timediff bigint, probeswitchedlevels boolean, methodtracecorrupted boolean,
  methodtracewrapped boolean, multiserverrequest boolean, multiserverrequesttype integer, sampled boolean,
  lockowningrequestname text, lockowningapplicationname text, lockowningrequesttype smallint,
  lockowningmethodname text, lockowningclassname text,
  methodtype integer, methodid integer, elapsedclock bigint, elapsedcpu bigint, classname text, methodname text);
create table imsevents (requestid integer not null, probeid integer, currenttime timestamp not null,
  requesttype integer, tagid text, cpuclock bigint, wallclockinmicrosecond bigint, modlevel smallint, flags integer,
  trflags integer, lrflags integer, prflags integer, destinationname text, originatingterminalname text,
  networkqualifiedluname text, membername text, destinationmsname text, destinationsid smallint, sourcemsname text,
  sourcesid smallint, errorkey text, statuscode text, transactioncode text, tpipename text, userid text,
  returncode integer, messagedata bytea, messagecontrolinformation bytea, statedata bytea, userdata bytea);
-- message id -> request id for IMS work; DeleteData drops a REQUESTID 60 minutes after its newest CURRENTTIME
create table imsthreads (requestid integer not null, messageid text not null, currenttime timestamp not null);
create table trace_record (probeid integer, currenttime timestamp not null, wallclockinmicrosecond bigint,
  description text, probelevel smallint, traversedpath text);

-- pmi queue
create table pmistats (probeid integer, currenttime timestamp not null, jvmfreememory double precision,
  jvmmemoryused double precision, jvmcpu double precision, systemcpu double precision, numofsessions integer,
  diskspace double precision, diskio double precision, networkio double precision, physicalmemory double precision,
  procvirtualmemory double precision, poolsize integer, concurrentwaiters integer, faults integer,
  averagewaittime integer, percentpoolusage integer, threadpoolactivecount integer, threadpoolmaxcount integer);
-- names fixed by DeleteData.main (PROBE_ID holds the probe id text; CURRENT_TIME is reserved, so it is created quoted)
create table mqi_queue_sr_overview (probe_id varchar(255), "current_time" timestamp not null, queuemgrname text,
  queuename text, collectiontime bigint, stattype smallint, intvalue integer, longvalue bigint);
create table ctg_sr_overview (probeid integer, currenttime timestamp not null, gatewayname text, servername text,
  programname text, collectiontime bigint, count integer, avgtime bigint);
-- the three portal records share one table; each fills its own columns
create table portalstats (probeid integer, currenttime timestamp not null, recordtype integer, count integer,
  avgresponsetime bigint, getinputstreamcount integer, getinputstreamavgtime bigint, getmarkupcount integer,
  getmarkupavgtime bigint, geturlcount integer, geturlavgtime bigint, includecount integer, includeavgtime bigint,
  credentialcount integer, credentialavgtime bigint, credentialbinarycount integer, credentialbinaryavgtime bigint,
  credentialuserpasswordcount integer, credentialuserpasswordavgtime bigint, createslotcount integer,
  createslotavgtime bigint, deleteslotcount integer, deleteslotavgtime bigint);
-- one row per ResourceStat (type 14 page, 13 portlet)
create table portaloverview (probeid integer, currenttime timestamp not null, type smallint, name text,
  count integer, avgresptime bigint);
create table wbi_request_overview (probeid integer, currenttime timestamp not null, type smallint, name text,
  count integer, avgresptime bigint);

-- availability queue
create table serverstat (probeid integer, currenttime timestamp not null, cpuutilization double precision,
  pagingrate bigint, activesessions integer, freememory bigint, totalmemory bigint, edsafreememory bigint,
  edsatotalmemory bigint, averageresponsetime double precision, requestthroughput bigint, numofrequests bigint);

-- memory queue
create table gc_data (probeid integer, currenttime timestamp not null, startwallclock bigint, endwallclock bigint,
  heapsize bigint);
create table heap_data (currenttime timestamp not null, heapdump bytea);

-- smf
create table volumestat (probeid integer, currenttime timestamp not null, ejbvolume bigint, servletvolume bigint,
  transactionvolume bigint, probestarttime timestamp, midnightpolling boolean, xmlstring text);

-- trap queue
create table trap_history (trapid integer primary key, probeid integer, currenttime timestamp not null,
  actiontype smallint, trapname text, trapinstanceid text, trapdefnid text, groupid text, appserver text,
  request text, method text, sqlmatch text, resource text, trapcondition text, offendingcontent text,
  threshold double precision, maxmin text, numberofhits integer, offendingvalue double precision, severity integer,
  platformtype smallint, suppressed boolean, threadid integer);
create table trap_stack_trace (trapid integer not null, seq integer not null, frame text);
create table trap_thread_dump (trapid integer not null, dump bytea);
create table trap_method_detail (like method);
alter table trap_method_detail rename column request_id to trapid;
