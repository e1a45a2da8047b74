-- Complaints and rectification.
-- complaint: kind 0 a complaint, 1 a cross complaint (交叉投诉, passed on by firstunit with firstinfo).
-- The unit that handles it: unit_type and unit_id, an account's type and content_id; belong its district.
-- status: 0 待处理, 1 已承办, 2 已处理, 3 已回访. complaint_way 1-7, complaint_type 1-3, visit_type 1-2.
CREATE TABLE complaint (
  id INT PRIMARY KEY,
  kind INT NOT NULL,
  unit_type VARCHAR(4) NOT NULL,
  unit_id VARCHAR(10) NOT NULL,
  belong VARCHAR(4) NOT NULL,
  status INT NOT NULL,
  complaint_number VARCHAR(20) NOT NULL,
  complaint_obj VARCHAR(80) NOT NULL,
  complaint_time VARCHAR(20) NOT NULL,
  complaint_way VARCHAR(4) NOT NULL,
  complaint_type VARCHAR(4) NOT NULL,
  complaint_info VARCHAR(400) NOT NULL,
  op_date VARCHAR(20) DEFAULT '' NOT NULL,
  limit_date VARCHAR(20) DEFAULT '' NOT NULL,
  opinion VARCHAR(400) DEFAULT '' NOT NULL,
  op VARCHAR(40) DEFAULT '' NOT NULL,
  competent_unit VARCHAR(80) DEFAULT '' NOT NULL,
  unit VARCHAR(80) DEFAULT '' NOT NULL,
  firstunit VARCHAR(80) DEFAULT '' NOT NULL,
  firstinfo VARCHAR(400) DEFAULT '' NOT NULL,
  receive_date VARCHAR(20) DEFAULT '' NOT NULL,
  staff VARCHAR(40) DEFAULT '' NOT NULL,
  processing_date VARCHAR(20) DEFAULT '' NOT NULL,
  processing_results VARCHAR(400) DEFAULT '' NOT NULL,
  visit_people VARCHAR(40) DEFAULT '' NOT NULL,
  visit_time VARCHAR(20) DEFAULT '' NOT NULL,
  visit_type VARCHAR(4) DEFAULT '' NOT NULL,
  visit_results VARCHAR(400) DEFAULT '' NOT NULL
);

-- wuye1's company (type 4, unit 1, 新华区): complaints 1-12 and cross complaints 21-31, status cycling 1, 2, 3, 0.
INSERT INTO complaint (id, kind, unit_type, unit_id, belong, status, complaint_number, complaint_obj, complaint_time,
  complaint_way, complaint_type, complaint_info, op_date, limit_date, opinion, op, competent_unit, unit, firstunit, firstinfo,
  receive_date, staff, processing_date, processing_results, visit_people, visit_time, visit_type, visit_results)
SELECT K * 20 + X, K, '4', '1', '2', MOD(X, 4), CASEWHEN(K = 0, 'TS', 'JC') || '2016' || LPAD(X, 3, '0'),
  '平顶山市安居物业服务有限公司', '2016-05-' || LPAD(X, 2, '0'), CAST(MOD(X, 7) + 1 AS VARCHAR), CAST(MOD(X, 3) + 1 AS VARCHAR),
  '建设路小区' || X || '号楼电梯长期停运', '2016-05-' || LPAD(X, 2, '0'), '2016-06-' || LPAD(X, 2, '0'), '请物业企业限期处理', '李红',
  '新华区住房和城乡建设局', '平顶山市安居物业服务有限公司', CASEWHEN(K = 1, '光明路街道办事处', ''), CASEWHEN(K = 1, '已转物业企业', ''),
  CASEWHEN(MOD(X, 4) > 0, '2016-05-20', ''), CASEWHEN(MOD(X, 4) > 0, '张伟', ''), CASEWHEN(MOD(X, 4) > 1, '2016-05-25', ''),
  CASEWHEN(MOD(X, 4) > 1, '已修复电梯', ''), CASEWHEN(MOD(X, 4) = 3, '王建国', ''), CASEWHEN(MOD(X, 4) = 3, '2016-05-30', ''),
  CASEWHEN(MOD(X, 4) = 3, '1', ''), CASEWHEN(MOD(X, 4) = 3, '业主满意', '')
FROM SYSTEM_RANGE(1, 12), (SELECT X AS K FROM SYSTEM_RANGE(0, 1))
WHERE K = 0 OR X < 12;

-- wuye2's company (type 4, unit 2, 卫东区), yezhu1's committee (type 5, unit 1) and jiedao's street office (type 7, unit 7).
INSERT INTO complaint (id, kind, unit_type, unit_id, belong, status, complaint_number, complaint_obj, complaint_time,
  complaint_way, complaint_type, complaint_info, competent_unit, unit, firstunit, firstinfo, receive_date, staff,
  processing_date, processing_results, visit_people, visit_time, visit_type, visit_results) VALUES
(101, 0, '4', '2', '3', 0, 'TS2016101', '平顶山市鹰城物业管理有限公司', '2016-07-01', '1', '2', '物业费收取标准不公开', '卫东区住房和城乡建设局', '平顶山市鹰城物业管理有限公司', '', '', '', '', '', '', '', '', '', ''),
(102, 0, '4', '2', '3', 1, 'TS2016102', '平顶山市鹰城物业管理有限公司', '2016-07-02', '3', '1', '小区绿化无人养护', '卫东区住房和城乡建设局', '平顶山市鹰城物业管理有限公司', '', '', '2016-07-03', '刘洋', '', '', '', '', '', ''),
(103, 0, '4', '2', '3', 2, 'TS2016103', '平顶山市鹰城物业管理有限公司', '2016-07-04', '4', '3', '地下车库积水', '卫东区住房和城乡建设局', '平顶山市鹰城物业管理有限公司', '', '', '2016-07-05', '刘洋', '2016-07-06', '已排水并修补', '', '', '', ''),
(104, 0, '4', '2', '3', 3, 'TS2016104', '平顶山市鹰城物业管理有限公司', '2016-07-07', '6', '1', '保安夜间脱岗', '卫东区住房和城乡建设局', '平顶山市鹰城物业管理有限公司', '', '', '2016-07-08', '刘洋', '2016-07-09', '已加强夜间巡查', '冯丽', '2016-07-12', '2', '住户认可'),
(111, 0, '5', '1', '3', 0, 'TS2016111', '建设路小区业主委员会', '2016-07-10', '2', '2', '维修资金使用未公示', '卫东区住房和城乡建设局', '建设路小区业主委员会', '', '', '', '', '', '', '', '', '', ''),
(112, 1, '5', '1', '3', 1, 'JC2016112', '建设路小区业主委员会', '2016-07-11', '5', '3', '业主大会未按期召开', '卫东区住房和城乡建设局', '建设路小区业主委员会', '建设路社区居委会', '已转业主委员会', '2016-07-12', '赵敏', '', '', '', '', '', ''),
(121, 1, '7', '7', '3', 0, 'JC2016121', '光明路街道办事处', '2016-07-13', '7', '1', '老旧小区无人管理', '卫东区住房和城乡建设局', '光明路街道办事处', '卫东区物业管理所', '已转街道办事处', '', '', '', '', '', '', '', ''),
(122, 1, '7', '7', '3', 3, 'JC2016122', '光明路街道办事处', '2016-07-14', '1', '2', '小区道路破损', '卫东区住房和城乡建设局', '光明路街道办事处', '卫东区物业管理所', '已转街道办事处', '2016-07-15', '吴芳', '2016-07-16', '已修补道路', '冯丽', '2016-07-18', '1', '已修好');

-- Random checks of property companies (company_id: the company's id, a type 4 account's content_id).
-- status: 1 待整改, 2 待验证 (measure given), 3 合格, 4 不合格 (val_* given). img: a photo under files/randomcheck/.
CREATE TABLE randomcheck (
  id INT PRIMARY KEY,
  company_id VARCHAR(10) NOT NULL,
  area VARCHAR(80) NOT NULL,
  info VARCHAR(400) NOT NULL,
  img VARCHAR(80) DEFAULT '' NOT NULL,
  check_user VARCHAR(40) NOT NULL,
  check_time VARCHAR(20) NOT NULL,
  status INT DEFAULT 1 NOT NULL,
  rectify_user VARCHAR(40) DEFAULT '' NOT NULL,
  receive_time VARCHAR(20) DEFAULT '' NOT NULL,
  measure VARCHAR(400) DEFAULT '' NOT NULL,
  rectify_time VARCHAR(20) DEFAULT '' NOT NULL,
  val_user VARCHAR(40) DEFAULT '' NOT NULL,
  val_result VARCHAR(400) DEFAULT '' NOT NULL,
  complete_time VARCHAR(20) DEFAULT '' NOT NULL
);

-- company 1: checks 1-13, status cycling 1-4; company 2: checks 101 and 102.
INSERT INTO randomcheck (id, company_id, area, info, img, check_user, check_time, status, rectify_user, receive_time, measure,
  rectify_time, val_user, val_result, complete_time)
SELECT X, '1', '建设路小区' || X || '号楼', '消防通道堆放杂物', 'check' || (MOD(X, 2) + 1) || '.png', '王建国',
  '2016-06-' || LPAD(X, 2, '0'), MOD(X - 1, 4) + 1, CASEWHEN(MOD(X - 1, 4) > 0, '张伟', ''),
  CASEWHEN(MOD(X - 1, 4) > 0, '2016-06-20', ''), CASEWHEN(MOD(X - 1, 4) > 0, '已清理杂物', ''),
  CASEWHEN(MOD(X - 1, 4) > 0, '2016-06-22', ''), CASEWHEN(MOD(X - 1, 4) > 1, '王建国', ''),
  CASEWHEN(MOD(X - 1, 4) = 2, '通道畅通', CASEWHEN(MOD(X - 1, 4) = 3, '仍有杂物', '')),
  CASEWHEN(MOD(X - 1, 4) > 1, '2016-06-25', '')
FROM SYSTEM_RANGE(1, 13);

INSERT INTO randomcheck (id, company_id, area, info, img, check_user, check_time, status, rectify_user, receive_time, measure,
  rectify_time, val_user, val_result, complete_time) VALUES
(101, '2', '鹰城花园东区', '楼道灯损坏', 'check2.png', '冯丽', '2016-07-01', 1, '', '', '', '', '', '', ''),
(102, '2', '鹰城花园西区', '垃圾未及时清运', 'check1.png', '冯丽', '2016-07-02', 3, '刘洋', '2016-07-03', '已增加清运次数', '2016-07-04', '冯丽', '清运及时', '2016-07-08');
