-- The database sec: the ipfw log (IpfwTailLogFilter) and the Snort
-- tables that SnortRDBMS reports on.

CREATE TABLE ipfw (
  occurred  DATETIME NOT NULL,
  rule      INT,
  action    VARCHAR(16),
  protocol  VARCHAR(16),
  fromip    VARCHAR(45),
  fromport  INT,
  toip      VARCHAR(45),
  toport    INT,
  direction VARCHAR(8),
  interface VARCHAR(16)
);

CREATE TABLE signature (
  sig_id   INT UNSIGNED NOT NULL PRIMARY KEY,
  sig_name VARCHAR(255) NOT NULL
);

CREATE TABLE event (
  sid       INT UNSIGNED NOT NULL,
  cid       INT UNSIGNED NOT NULL,
  signature INT UNSIGNED NOT NULL,
  timestamp DATETIME NOT NULL,
  PRIMARY KEY (sid, cid)
);

CREATE TABLE iphdr (
  sid    INT UNSIGNED NOT NULL,
  cid    INT UNSIGNED NOT NULL,
  ip_src INT UNSIGNED NOT NULL,
  ip_dst INT UNSIGNED NOT NULL,
  PRIMARY KEY (sid, cid)
);

CREATE TABLE tcphdr (
  sid       INT UNSIGNED NOT NULL,
  cid       INT UNSIGNED NOT NULL,
  tcp_sport SMALLINT UNSIGNED,
  tcp_dport SMALLINT UNSIGNED,
  PRIMARY KEY (sid, cid)
);

CREATE TABLE udphdr (
  sid       INT UNSIGNED NOT NULL,
  cid       INT UNSIGNED NOT NULL,
  udp_sport SMALLINT UNSIGNED,
  udp_dport SMALLINT UNSIGNED,
  PRIMARY KEY (sid, cid)
);

CREATE TABLE icmphdr (
  sid       INT UNSIGNED NOT NULL,
  cid       INT UNSIGNED NOT NULL,
  icmp_type TINYINT UNSIGNED,
  icmp_code TINYINT UNSIGNED,
  PRIMARY KEY (sid, cid)
);
