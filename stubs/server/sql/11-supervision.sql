-- Supervision: the districts by their belong code (1 平顶山市, the city, oversees them
-- all), the annual reviews of the companies and owners' committees of 03-queries.sql (a company's
-- sheet is its items' scores for a year; last year's reviews of company 2 and committee 1 are
-- seeded), and more projects in the districts (random checks go into 07-complaints.sql's table).
CREATE TABLE district (
  id VARCHAR(4) PRIMARY KEY,
  name VARCHAR(20) NOT NULL
);

INSERT INTO district (id, name) VALUES
('1', '平顶山市'), ('2', '新华区'), ('3', '卫东区'), ('4', '湛河区'), ('5', '石龙区'), ('6', '新城区'),
('7', '高新区'), ('8', '舞钢市'), ('9', '宝丰县'), ('10', '郏县'), ('11', '鲁山县'), ('12', '叶县');

CREATE TABLE review_company_score (
  company_id INT NOT NULL,
  theyear VARCHAR(4) NOT NULL,
  item INT NOT NULL,
  source VARCHAR(10) NOT NULL,
  user_id INT NOT NULL
);

INSERT INTO review_company_score (company_id, theyear, item, source, user_id) VALUES
(2, CAST(YEAR(CURRENT_DATE) - 1 AS VARCHAR), 1, '2', 1),
(2, CAST(YEAR(CURRENT_DATE) - 1 AS VARCHAR), 2, '1.5', 1);

CREATE TABLE review_committee_score (
  committee_id INT NOT NULL,
  theyear VARCHAR(4) NOT NULL,
  source VARCHAR(10) NOT NULL,
  opinion VARCHAR(200) NOT NULL,
  user_id INT NOT NULL
);

INSERT INTO review_committee_score (committee_id, theyear, source, opinion, user_id) VALUES
(1, CAST(YEAR(CURRENT_DATE) - 1 AS VARCHAR), '92', '运作规范', 9);

-- one project each of companies 3-11, the company's particulars taken from its record
INSERT INTO project (id, company_id, project_name, project_addr, belong, project_record_number, company_name, legal_person,
  company_addr, qualification_level, qualification_number, company_created_date, contact_phone, service_start_date, service_end_date)
SELECT p.id, p.company_id, p.project_name, p.project_addr, p.belong, p.project_record_number, c.company_name, c.legal_person,
  c.company_address, CASE c.qualification_level WHEN '1' THEN '一级资质' WHEN '2' THEN '二级资质' WHEN '3' THEN '三级资质'
  WHEN '4' THEN '暂定三级' ELSE '' END, c.qualification_number, c.registration_date, c.office_tel, '2016-01-01', '2020-12-31'
FROM (VALUES
  (111, 3, '南环路花园', '平顶山市湛河区南环路', '湛河区', '湛物项备2016111'),
  (112, 4, '光明路小区', '平顶山市新华区光明路', '新华区', '新物项备2016112'),
  (113, 5, '中兴花园', '平顶山市新华区中兴路', '新华区', '新物项备2016113'),
  (114, 6, '开源花园', '平顶山市湛河区开源路', '湛河区', '湛物项备2016114'),
  (115, 7, '五一路小区', '平顶山市卫东区五一路', '卫东区', '卫物项备2016115'),
  (116, 8, '龙兴小区', '平顶山市石龙区龙兴路', '石龙区', '石物项备2016116'),
  (117, 9, '矿工路小区', '平顶山市新华区矿工路', '新华区', '新物项备2016117'),
  (118, 10, '姚孟花园', '平顶山市湛河区姚孟路', '湛河区', '湛物项备2016118'),
  (119, 11, '神马花园', '平顶山市高新区神马大道', '高新区', '高物项备2016119')
) AS p (id, company_id, project_name, project_addr, belong, project_record_number)
JOIN company c ON c.id = p.company_id;
