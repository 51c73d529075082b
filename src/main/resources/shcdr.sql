-- One row per DPI job that read licensed data (MRapiUtil.close()).
CREATE TABLE IF NOT EXISTS shcdr (
  userid     VARCHAR(64),
  starttime  BIGINT,
  finishtime BIGINT,
  srecords   BIGINT,
  sfields    VARCHAR(255),
  tablename  VARCHAR(255),
  sjobid     VARCHAR(128),
  sjobname   VARCHAR(255)
);
