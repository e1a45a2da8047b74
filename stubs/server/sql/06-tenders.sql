-- Tenders of the server stand-in. type: 1 calls for registration (投标报名), 2 takes objections (异议).
-- belong: the district it is published in. state: 1 open, 0 closed. content: its text as HTML.
-- bidding_join: a unit's (content_id's) registration (content '') or objection (its text).
CREATE TABLE bidding (
  id INT PRIMARY KEY,
  type VARCHAR(4) NOT NULL,
  belong VARCHAR(4) NOT NULL,
  state VARCHAR(4) NOT NULL,
  title VARCHAR(100) NOT NULL,
  company VARCHAR(80) NOT NULL,
  starttime VARCHAR(20) NOT NULL,
  endtime VARCHAR(20) NOT NULL,
  jointime VARCHAR(20) NOT NULL,
  content VARCHAR(2000) DEFAULT '' NOT NULL
);

CREATE TABLE bidding_join (
  bidding_id INT NOT NULL,
  user_id INT NOT NULL,
  content_id VARCHAR(10) NOT NULL,
  content VARCHAR(1000) DEFAULT '' NOT NULL,
  jointime VARCHAR(20) NOT NULL
);

INSERT INTO bidding (id, type, belong, state, title, company, starttime, endtime, jointime, content) VALUES
(1, '1', '2', '1', '建设路小区物业服务招标', '建设路小区业主委员会', '2016-05-01 09:00', '2016-05-20 17:00', '2016-04-25',
 '<p>建设路小区物业服务项目公开招标，欢迎具备资质的物业企业报名。</p><p><img src="bidding.png"></p>'),
(2, '1', '2', '1', '光明路小区物业服务招标', '光明路小区业主委员会', '2016-05-05 09:00', '2016-05-25 17:00', '2016-04-24',
 '<p>光明路小区物业服务项目公开招标。</p>'),
(3, '1', '2', '0', '和平苑物业服务招标', '和平苑业主委员会', '2016-03-01 09:00', '2016-03-20 17:00', '2016-02-25',
 '<p>和平苑物业服务项目招标，报名已截止。</p>'),
(4, '1', '3', '1', '东方小区物业服务招标', '东方小区业主委员会', '2016-05-01 09:00', '2016-05-20 17:00', '2016-04-23',
 '<p>东方小区物业服务项目公开招标。</p>'),
(11, '2', '2', '1', '建设路小区物业服务中标公示', '建设路小区业主委员会', '2016-06-01 09:00', '2016-06-07 17:00', '2016-05-31',
 '<p>中标单位：平顶山市鹰城物业管理有限公司。公示期内可提出异议。</p><p><img src="bidding.png"></p>'),
(12, '2', '2', '1', '光明路小区物业服务中标公示', '光明路小区业主委员会', '2016-06-02 09:00', '2016-06-08 17:00', '2016-05-30',
 '<p>中标单位：平顶山市安居物业服务有限公司。</p>'),
(13, '2', '2', '0', '和平苑物业服务中标公示', '和平苑业主委员会', '2016-04-01 09:00', '2016-04-07 17:00', '2016-03-31',
 '<p>公示期已结束。</p>');

-- nine older closed notices, so that the district's objection list has a second page
INSERT INTO bidding (id, type, belong, state, title, company, starttime, endtime, jointime)
SELECT 20 + X, '2', '2', '0', CONCAT('新华区物业项目中标公示', X), '新华区住房和城乡建设局', '2016-01-01 09:00', '2016-01-07 17:00',
 CONCAT('2015-12-0', X) FROM SYSTEM_RANGE(1, 9);

INSERT INTO bidding_join (bidding_id, user_id, content_id, content, jointime) VALUES
(2, 3, '1', '', '2016-05-06 10:00'),
(12, 3, '1', '中标单位的项目经理资格证书已过期。', '2016-06-03 10:00');
