-- Statistics: the statistic tasks (projects) set for a unit type to report, the
-- property companies that report them, and the figures each company submitted for a task.
-- stat_company: ids 1 and 2 are wuye1's and wuye2's companies; belong: its district (2 新华区 ...).
-- A district of 1 (平顶山市, the city) or none asks for the whole city.
CREATE TABLE stat_project (
  id INT PRIMARY KEY,
  type VARCHAR(4) NOT NULL,
  title VARCHAR(80) NOT NULL,
  stattime VARCHAR(20) NOT NULL,
  endtime VARCHAR(20) NOT NULL,
  info VARCHAR(200) DEFAULT '' NOT NULL
);

CREATE TABLE stat_company (
  id INT PRIMARY KEY,
  company_name VARCHAR(80) NOT NULL,
  qualification_level VARCHAR(4) NOT NULL,
  qualification_number VARCHAR(40) NOT NULL,
  belong VARCHAR(4) NOT NULL
);

CREATE TABLE stat_info (
  id INT PRIMARY KEY,
  pid INT NOT NULL,
  company_id INT NOT NULL,
  employees_num INT NOT NULL,
  services_area DECIMAL(16, 2) NOT NULL,
  total_assets DECIMAL(16, 2) NOT NULL,
  income DECIMAL(16, 2) NOT NULL,
  tax DECIMAL(16, 2) NOT NULL,
  user_id INT
);

INSERT INTO stat_project (id, type, title, stattime, endtime, info) VALUES
(1, '4', '2016年度物业服务企业统计', '2017-01-01', '2017-01-31', '请填报2016年全年数据'),
(2, '4', '2017年第一季度物业服务企业统计', '2017-04-01', '2017-04-15', '请填报第一季度数据');

INSERT INTO stat_company (id, company_name, qualification_level, qualification_number, belong) VALUES
(1, '平顶山市安居物业服务有限公司', '1', 'WY-2016-001', '2'),
(2, '平顶山市鹰城物业管理有限公司', '2', 'WY-2016-002', '3'),
(3, '新华区康乐物业服务有限公司', '3', 'WY-2016-003', '2'),
(4, '卫东区和谐物业管理有限公司', '4', 'WY-2016-004', '3'),
(5, '湛河区绿城物业服务有限公司', '0', 'WY-2016-005', '4');

INSERT INTO stat_info (id, pid, company_id, employees_num, services_area, total_assets, income, tax, user_id) VALUES
(1, 1, 1, 120, 350000.50, 860.00, 1200.00, 66.00, 3),
(2, 1, 2, 80, 210000.00, 540.50, 760.00, 41.80, 11),
(3, 1, 3, 45, 98000.00, 210.00, 310.25, 17.06, NULL),
(4, 1, 5, 60, 150000.00, 380.00, 505.00, 27.78, NULL),
(5, 2, 2, 82, 212000.00, 545.00, 190.00, 10.45, 11);
