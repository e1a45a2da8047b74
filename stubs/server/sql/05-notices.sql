-- Messages, notices and regulations of the server stand-in.
-- msg: the message lists, type 1 消息通知, 2 行业资讯, 3 政策法规, 4 维修资金, 5 房屋安全, 6 人才招聘,
-- 7 法律服务; belong: the district it is for.
CREATE TABLE msg (
  id INT PRIMARY KEY,
  type VARCHAR(4) NOT NULL,
  belong VARCHAR(4) NOT NULL,
  title VARCHAR(200) NOT NULL,
  jointime VARCHAR(20) NOT NULL,
  content VARCHAR(4000) NOT NULL
);

INSERT INTO msg (id, type, belong, title, jointime, content) VALUES
(1, '1', '1', '关于开展物业服务质量检查的通知', '2017-03-01', '各物业服务企业：3月起开展全市物业服务质量检查，请做好自查。'),
(2, '1', '1', '关于春节期间安全防范工作的通知', '2017-01-20', '请各单位做好春节期间消防和治安防范工作。'),
(3, '2', '1', '全市物业行业年度工作会议召开', '2017-02-15', '会议总结了去年工作并部署了今年任务。'),
(4, '2', '1', '物业服务行业信用体系建设进展', '2017-02-10', '信用信息平台已录入企业一百余家。'),
(5, '3', '1', '物业管理条例修订说明', '2017-02-08', '条例修订稿已公开征求意见。'),
(6, '3', '1', '住宅专项维修资金管理办法解读', '2017-01-12', '办法明确了维修资金的交存、使用和监督。'),
(7, '4', '1', '维修资金使用申请流程', '2017-02-20', '申请使用维修资金须经业主表决并公示。'),
(8, '4', '1', '维修资金年度结息公告', '2017-01-05', '维修资金已按规定结息并计入分户账。'),
(9, '5', '1', '老旧小区房屋安全排查安排', '2017-03-05', '请各街道组织对老旧小区房屋进行安全排查。'),
(10, '5', '1', '汛期房屋安全提示', '2017-01-25', '汛期前请检查屋面防水和排水设施。'),
(11, '6', '1', '市物业管理中心招聘工作人员', '2017-02-28', '招聘物业管理专业人员两名，详见附件。'),
(12, '6', '1', '物业服务企业项目经理招聘信息', '2017-02-01', '多家物业服务企业招聘项目经理。'),
(13, '7', '1', '业主大会议事规则法律解读', '2017-03-02', '律师解读业主大会议事规则中的常见问题。'),
(14, '7', '1', '物业费纠纷典型案例', '2017-02-22', '一起物业费纠纷案件的审理情况。');

-- notice: the lists ZYXX (kind 1 重要消息), GGGS (kind 2 公告公示) and WJTZ (kind 3 文件通知), each
-- notice for the users of one type in one district; notice_read: who has read which notice.
CREATE TABLE notice (
  id INT PRIMARY KEY,
  kind VARCHAR(4) NOT NULL,
  type VARCHAR(4) NOT NULL,
  belong VARCHAR(4) NOT NULL,
  title VARCHAR(200) NOT NULL,
  jointime VARCHAR(20) NOT NULL,
  content VARCHAR(4000) NOT NULL
);

CREATE TABLE notice_read (
  notice_id INT NOT NULL,
  userid INT NOT NULL,
  PRIMARY KEY (notice_id, userid)
);

INSERT INTO notice (id, kind, type, belong, title, jointime, content) VALUES
(1, '1', '1', '1', '全市物业工作要点', '2017-03-01', '请各科室按工作要点推进全年工作。'),
(2, '2', '1', '1', '物业服务企业信用评价结果公示', '2017-02-20', '公示期七天，有异议的请书面反映。'),
(3, '3', '1', '1', '关于报送年度统计报表的通知', '2017-02-10', '请于月底前报送年度统计报表。');

-- 25 notices of each list for property companies (type 4) in 新华区 (belong 2): three pages each
INSERT INTO notice (id, kind, type, belong, title, jointime, content)
SELECT k.x * 100 + n.x, CAST(k.x AS VARCHAR), '4', '2',
  CASE k.x WHEN 1 THEN '重要消息' WHEN 2 THEN '公告公示' ELSE '文件通知' END || '第' || n.x || '号',
  '2017-03-' || LPAD(CAST(n.x AS VARCHAR), 2, '0'), '物业服务企业请知悉并落实。'
FROM SYSTEM_RANGE(1, 3) k, SYSTEM_RANGE(1, 25) n;

-- wuye1 (id 3) has read 文件通知第24号
INSERT INTO notice_read (notice_id, userid) VALUES (324, 3);

-- zcfg: the regulations, with msg's columns; type 1 法律, 2 行政法规, 3 地方性法规, 4 规章, 5 规范性文件, 6 标准.
CREATE TABLE zcfg AS SELECT * FROM msg WITH NO DATA;

INSERT INTO zcfg (id, type, belong, title, jointime, content) VALUES
(1, '1', '1', '中华人民共和国物权法', '2007-03-16', '第六章 业主的建筑物区分所有权。'),
(2, '1', '1', '中华人民共和国合同法', '1999-03-15', '第二章 合同的订立。'),
(3, '2', '1', '物业管理条例', '2003-06-08', '第一章 总则。'),
(4, '2', '1', '城市房地产开发经营管理条例', '1998-07-20', '第一章 总则。'),
(5, '3', '1', '河南省物业管理条例', '2015-01-01', '第一章 总则。'),
(6, '3', '1', '平顶山市住宅小区物业管理办法', '2012-05-01', '第一章 总则。'),
(7, '4', '1', '住宅专项维修资金管理办法', '2007-12-04', '第一章 总则。'),
(8, '4', '1', '物业服务企业资质管理办法', '2004-03-17', '第一章 总则。'),
(9, '5', '1', '物业服务收费管理办法', '2003-11-13', '第一条 为规范物业服务收费行为。'),
(10, '5', '1', '业主大会和业主委员会指导规则', '2009-12-01', '第一章 总则。'),
(11, '6', '1', '普通住宅小区物业管理服务等级标准', '2004-01-06', '一级、二级、三级服务标准。'),
(12, '6', '1', '物业服务企业服务规范', '2014-06-01', '服务规范的基本要求。');

-- a second property-company account in 新华区, whose reads are its own
INSERT INTO gov (id, type, account_name, account_pwd, idcard, mobile, tel, user_name, content_id, company_name, jointime, belong, permissions) VALUES
(150, '4', 'wuye3', '151515', '410402199212120150', '13900000150', '0375-2000150', '何静', '1', '平顶山市安居物业服务有限公司', '2016-03-12', '2', '');
